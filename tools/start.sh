#!/usr/bin/env bash
# Starts the stub API server and the app (MainActivity under Robolectric), saves a screenshot of the screen to
# target/screenshots/main.png and prints the text it shows.
set -euo pipefail
cd "$(dirname "$0")/.."
node stubs/server/server.js 8089 > /tmp/kiuurdu-stub-server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^(screenshot|text):|ERROR|FAIL' || true
