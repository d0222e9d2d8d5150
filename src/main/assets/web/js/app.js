// Functions the native side calls on every page, and the bridge back to it.
// A page may define onStartup, onRestore, onCallback and onTips to take part.
var ctx = '';
function parse(s) { try { return s ? JSON.parse(s) : {}; } catch (e) { return {}; } }
function fixScreenWidth() { document.body.style.width = window.innerWidth + 'px'; }
function initContext(url) { ctx = url; }
function startup(s) { if (window.onStartup) onStartup(parse(s)); }
function restore(s) { if (window.onRestore) onRestore(parse(s)); }
function callback(s) { if (window.onCallback) onCallback(parse(s)); }
function updateTips() { if (window.onTips) onTips(); }
function ev(name, o) {
	o = o || {};
	o.event = name;
	AndroidInterface.action('event', JSON.stringify(o));
}
function view(url, title, json) { AndroidInterface.action('view', JSON.stringify({ url: url, title: title, json: json })); }
function show(id, text) { document.getElementById(id).textContent = text; }
