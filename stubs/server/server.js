/**
 * Stand-in for the app's API server (the backend behind apps.ihyas.kiuurdu's NetworkService),
 * which can't be had here. Plain node, no dependencies:
 *
 *     node stubs/server/server.js [port]        (default 8089, as in res/values/api.xml)
 *
 * Every answer is computed from data.json and the request body (JSON, whatever its content type):
 * pages of 20 with isLastPage, category and sub-category filters, search with per-type offsets,
 * article content by id, a whole category for download_articles, view counts kept in memory, and
 * the files under /files/ with Range support. Answer keys are the ones the app's JsonParser and
 * fragments read. File URLs are absolute, built from the request's Host header.
 */
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');

const PAGE_SIZE = 20;
const HOME_SIZE = 10;
const FILES_DIR = path.join(__dirname, 'files');
const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));

// Media of both types share one id space, as they share one table in the app.
const videos = data.videos.map(m => Object.assign({type: 'video'}, m));
const audios = data.audios.map(m => Object.assign({type: 'audio'}, m));
const media = videos.concat(audios);

/** View counts by "<kind>:<id>", starting from the data's counts; update_views adds to them. */
const views = new Map();
media.forEach(m => views.set('media:' + m.id, m.views || 0));

const byIdDesc = (a, b) => b.id - a.id;
const num = v => (v === undefined || v === null || v === '' || isNaN(Number(v))) ? 0 : Number(v);

function category(id) {
    return data.categories.find(c => c.id === id);
}

function subCategory(id) {
    for (const c of data.categories) {
        const s = c.subcategories.find(sc => sc.id === id);
        if (s) return s;
    }
    return null;
}

function baseUrl(req) {
    return 'http://' + (req.headers.host || '127.0.0.1:' + port);
}

/** Absolute url of a file under /files/. */
function fileUrl(req, name) {
    return baseUrl(req) + '/files/' + encodeURIComponent(name);
}

/** Each item's file gets its own name, e.g. /files/ebook-3.pdf, so downloads don't collide. */
function itemFileName(kind, item) {
    return kind + '-' + item.id + path.extname(item.file);
}

/** The app's flags (is_free, can_preview, can_download) use 0 for yes. */
const flag = b => b ? 0 : 1;

function fileInfo(name) {
    const file = path.join(FILES_DIR, name);
    const stat = fs.statSync(file);
    const kb = stat.size / 1024;
    const size = kb < 1024 ? kb.toFixed(1) + ' KB' : (kb / 1024).toFixed(1) + ' MB';
    let pages = 0;
    if (name.endsWith('.pdf')) {
        pages = (fs.readFileSync(file, 'latin1').match(/\/Type\s*\/Page(?![a-z])/g) || []).length;
    }
    return {size, pages};
}

function stripHtml(html) {
    return html.replace(/<[^>]*>/g, ' ').replace(/\s+/g, ' ').trim();
}

function mediaJson(req, m) {
    const cat = category(m.category_id);
    const sub = subCategory(m.sub_category);
    const url = fileUrl(req, itemFileName(m.type, m));
    const isVideo = m.type === 'video';
    return {
        id: m.id,
        category: cat ? cat.name : '',
        title: m.title,
        cover_photo: fileUrl(req, m.cover),
        description: m.description,
        stream: url,
        download: url,
        duration: m.duration,
        can_preview: flag(true),
        can_download: flag(true),
        is_free: flag(m.free),
        preview_duration: 30,
        type: m.type,
        video_type: isVideo ? 'mp4' : '',
        comments_count: 0,
        likes_count: m.likes || 0,
        views_count: views.get('media:' + m.id),
        user_liked: false,
        mp3_video: isVideo ? '' : url,
        sd_video: isVideo ? url : '',
        hd_video: '',
        category_id: m.category_id,
        sub_category: m.sub_category,
        subcategory: sub ? sub.name : '',
        search_title: m.title.toLowerCase(),
        search_description: m.description.toLowerCase()
    };
}

function ebookJson(req, e) {
    const cat = category(e.category_id);
    const info = fileInfo(e.file);
    return {
        id: e.id,
        category: cat ? cat.name : '',
        name: e.name,
        thumbnail: fileUrl(req, e.cover),
        author: e.author,
        pages: info.pages,
        size: info.size,
        url: fileUrl(req, itemFileName('ebook', e)),
        category_id: e.category_id,
        sub_category: e.sub_category
    };
}

/** An ebook by the field names of the app's Ebooks class, which Gson binds for download_articles. */
function ebookFields(req, e) {
    const j = ebookJson(req, e);
    return {
        id: j.id,
        category: j.category,
        title: j.name,
        cover_photo: j.thumbnail,
        author: j.author,
        pages: j.pages,
        size: j.size,
        file_link: j.url,
        category_id: j.category_id,
        subcategory_id: j.sub_category
    };
}

function articleJson(a) {
    const cat = category(a.category_id);
    return {
        id: a.id,
        category: cat ? cat.name : '',
        title: a.title,
        content: a.content,
        search_title: a.title.toLowerCase(),
        search_content: stripHtml(a.content).toLowerCase(),
        dateAdded: Date.parse(a.date + 'T00:00:00Z'),
        category_id: a.category_id,
        sub_category: a.sub_category
    };
}

function categoryJson(req, c) {
    return {
        id: c.id,
        name: c.name,
        thumbnail: fileUrl(req, c.cover),
        media_count: itemsOf(c).length,
        cat_group: c.type
    };
}

function livestreamJson(req, l) {
    return {
        id: l.id,
        title: l.title,
        cover_photo: fileUrl(req, l.cover),
        description: l.description,
        source: fileUrl(req, itemFileName('live', l)),
        type: l.type,
        is_free: flag(l.free)
    };
}

/** The items of a category, newest first, by its type. */
function itemsOf(c) {
    let list;
    switch (c.type) {
        case 'videos': list = videos; break;
        case 'audios': list = audios; break;
        case 'books': list = data.ebooks; break;
        default: list = data.articles;
    }
    return list.filter(i => i.category_id === c.id).sort(byIdDesc);
}

function pageOf(list, page) {
    const from = page * PAGE_SIZE;
    return {items: list.slice(from, from + PAGE_SIZE), isLastPage: from + PAGE_SIZE >= list.length};
}

function byIds(list, ids) {
    return ids.map(id => list.find(i => i.id === id)).filter(Boolean);
}

/** One page of a category's items of the given type: {category, sub ("0" = all), page}. */
function categoryPage(req, body, type, key, toJson) {
    const c = category(num(body.category));
    if (!c || c.type !== type) {
        return [404, {status: 'error', message: 'no ' + type + ' category ' + body.category}];
    }
    const sub = num(body.sub);
    const page = num(body.page);
    const list = itemsOf(c).filter(i => sub === 0 || i.sub_category === sub);
    const p = pageOf(list, page);
    const answer = {status: 'ok', page, isLastPage: p.isLastPage};
    answer[key] = p.items.map(toJson);
    if (page === 0) answer.subcategories = c.subcategories.map(s => ({id: s.id, name: s.name}));
    return [200, answer];
}

/** Search page of one type: titles matched without regard to case, from the sent offset. */
function searchType(list, query, offset, wanted) {
    if (!wanted) return [];
    return list.filter(i => (i.title || i.name).toLowerCase().includes(query))
        .sort(byIdDesc).slice(offset, offset + PAGE_SIZE);
}

const endpoints = {
    discover(req) {
        const mj = m => mediaJson(req, m);
        return [200, {
            status: 'ok',
            slider_media: byIds(media, data.slider).map(mj),
            categories: data.categories.map(c => categoryJson(req, c)),
            livestreams: data.livestreams.map(l => livestreamJson(req, l)),
            latest_videos: videos.slice().sort(byIdDesc).slice(0, HOME_SIZE).map(mj),
            latest_audios: audios.slice().sort(byIdDesc).slice(0, HOME_SIZE).map(mj),
            trending_videos: byIds(videos, data.trending.videos).map(mj),
            trending_audios: byIds(audios, data.trending.audios).map(mj),
            ebooks: data.ebooks.slice().sort(byIdDesc).slice(0, HOME_SIZE).map(e => ebookJson(req, e)),
            articles: data.articles.slice().sort(byIdDesc).slice(0, HOME_SIZE).map(articleJson)
        }];
    },

    fetch_articles(req, body) {
        const page = num(body.page);
        const p = pageOf(data.articles.slice().sort(byIdDesc), page);
        return [200, {status: 'ok', page, isLastPage: p.isLastPage, articles: p.items.map(articleJson)}];
    },

    fetch_ebooks(req, body) {
        const page = num(body.page);
        const p = pageOf(data.ebooks.slice().sort(byIdDesc), page);
        return [200, {status: 'ok', page, isLastPage: p.isLastPage, ebooks: p.items.map(e => ebookJson(req, e))}];
    },

    fetch_category_articles(req, body) {
        return categoryPage(req, body, 'articles', 'articles', articleJson);
    },

    fetch_category_ebooks(req, body) {
        return categoryPage(req, body, 'books', 'ebooks', e => ebookJson(req, e));
    },

    fetch_category_media(req, body) {
        const c = category(num(body.category));
        const type = c && c.type === 'audios' ? 'audios' : 'videos';
        return categoryPage(req, body, type, 'media', m => mediaJson(req, m));
    },

    fetch_livestreams(req) {
        return [200, {status: 'ok', livestreams: data.livestreams.map(l => livestreamJson(req, l))}];
    },

    get_article_content(req, body) {
        const a = data.articles.find(i => i.id === num(body.id));
        if (!a) return [404, {status: 'error', message: 'no article ' + body.id}];
        return [200, {status: 'ok', id: a.id, title: a.title, content: a.content}];
    },

    /** Every item of a category, as a JSON array: {cat_id, type}. */
    download_articles(req, body) {
        const c = category(num(body.cat_id));
        if (!c) return [404, {status: 'error', message: 'no category ' + body.cat_id}];
        const items = itemsOf(c);
        switch (c.type) {
            case 'books': return [200, items.map(e => ebookFields(req, e))];
            case 'videos':
            case 'audios': return [200, items.map(m => mediaJson(req, m))];
            default: return [200, items.map(articleJson)];
        }
    },

    /** {query, video_offset, audio_offset, ebooks_offset, articles_offset, sort_query}. */
    search(req, body) {
        const query = String(body.query || '').trim().toLowerCase();
        const sort = String(body.sort_query || 'all').toLowerCase();
        const want = t => sort === 'all' || sort === t;
        return [200, {
            status: 'ok',
            query: body.query || '',
            videos: searchType(videos, query, num(body.video_offset), want('videos'))
                .map(m => mediaJson(req, m)),
            audios: searchType(audios, query, num(body.audio_offset), want('audios'))
                .map(m => mediaJson(req, m)),
            ebooks: searchType(data.ebooks, query, num(body.ebooks_offset), want('ebooks'))
                .map(e => ebookJson(req, e)),
            articles: searchType(data.articles, query, num(body.articles_offset), want('articles'))
                .map(articleJson)
        }];
    },

    /** Counts one view: {id, type} with type ebooks, articles, video or audio. */
    update_views(req, body) {
        const type = String(body.type || '').toLowerCase();
        const id = num(body.id);
        let kind, list;
        if (type.startsWith('ebook')) { kind = 'ebooks'; list = data.ebooks; }
        else if (type.startsWith('article')) { kind = 'articles'; list = data.articles; }
        else if (type.startsWith('video') || type.startsWith('audio')) { kind = 'media'; list = media; }
        if (!list || !list.find(i => i.id === id)) {
            return [404, {status: 'error', message: 'no ' + type + ' ' + body.id}];
        }
        const key = kind + ':' + id;
        views.set(key, (views.get(key) || 0) + 1);
        return [200, {status: 'ok', id, type: body.type, views: views.get(key)}];
    }
};

const CONTENT_TYPES = {
    '.pdf': 'application/pdf', '.png': 'image/png', '.mp3': 'audio/mpeg', '.mp4': 'video/mp4'
};

/** The file behind /files/<name>: an item's own name (ebook-3.pdf) or a file in files/. */
function resolveFile(name) {
    const m = /^(ebook|video|audio|live)-(\d+)\.\w+$/.exec(name);
    if (m) {
        const list = {ebook: data.ebooks, video: videos, audio: audios, live: data.livestreams}[m[1]];
        const item = list.find(i => i.id === Number(m[2]));
        return item && itemFileName(m[1], item) === name ? path.join(FILES_DIR, item.file) : null;
    }
    const file = path.join(FILES_DIR, path.basename(name));
    return fs.existsSync(file) ? file : null;
}

/** GET/HEAD of a file, honouring "Range: bytes=start-[end]" with 206 and Content-Range. */
function serveFile(req, res, name) {
    const file = resolveFile(name);
    if (!file) return send(res, 404, {status: 'error', message: 'no file ' + name});
    const size = fs.statSync(file).size;
    const headers = {
        'Content-Type': CONTENT_TYPES[path.extname(name)] || 'application/octet-stream',
        'Accept-Ranges': 'bytes'
    };
    let start = 0, end = size - 1, status = 200;
    const range = req.headers.range;
    if (range) {
        const r = /^bytes=(\d*)-(\d*)$/.exec(range.trim());
        if (r && (r[1] !== '' || r[2] !== '')) {
            if (r[1] === '') { start = Math.max(0, size - Number(r[2])); }
            else { start = Number(r[1]); if (r[2] !== '') end = Math.min(end, Number(r[2])); }
            if (start >= size || start > end) {
                headers['Content-Range'] = 'bytes */' + size;
                res.writeHead(416, headers);
                return res.end();
            }
            status = 206;
            headers['Content-Range'] = 'bytes ' + start + '-' + end + '/' + size;
        }
    }
    headers['Content-Length'] = end - start + 1;
    res.writeHead(status, headers);
    if (req.method === 'HEAD') return res.end();
    fs.createReadStream(file, {start, end}).pipe(res);
}

function send(res, status, obj) {
    const text = JSON.stringify(obj);
    res.writeHead(status, {'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text)});
    res.end(text);
}

const port = Number(process.argv[2] || process.env.PORT || 8089);

const server = http.createServer((req, res) => {
    const pathname = decodeURIComponent(new URL(req.url, 'http://x').pathname);
    res.on('finish', () => console.log(req.method, req.url, res.statusCode));
    if (pathname.startsWith('/files/') && (req.method === 'GET' || req.method === 'HEAD')) {
        return serveFile(req, res, pathname.substring('/files/'.length));
    }
    const name = pathname.replace(/^\/+|\/+$/g, '');
    const endpoint = Object.prototype.hasOwnProperty.call(endpoints, name) ? endpoints[name] : null;
    if (!endpoint) {
        return send(res, 404, {status: 'error', message: 'no endpoint ' + pathname});
    }
    if (req.method !== 'POST') return send(res, 405, {status: 'error', message: 'POST only'});
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => {
        let body;
        try {
            const text = Buffer.concat(chunks).toString('utf8').trim();
            body = text ? JSON.parse(text) : {};
        } catch (e) {
            return send(res, 400, {status: 'error', message: 'body is not JSON'});
        }
        try {
            const [status, answer] = endpoint(req, body || {});
            send(res, status, answer);
        } catch (e) {
            console.error(e);
            send(res, 500, {status: 'error', message: String(e.message)});
        }
    });
});

server.listen(port, () => console.log('stub API server on http://127.0.0.1:' + port + '/'));
