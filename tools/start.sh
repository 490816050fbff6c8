#!/usr/bin/env bash
# Starts the app (MainActivity under Robolectric) against the stub API server, which StartApp starts
# (node stubs/server/server.js 8089), saves a screenshot of the screen to target/screenshots/main.png
# and prints the text it shows.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false > /tmp/kiuurdu-start.log 2>&1 || { cat /tmp/kiuurdu-start.log; exit 1; }
grep -E '^(screenshot|text):' /tmp/kiuurdu-start.log
