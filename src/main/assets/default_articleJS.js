// Article page: media set-up, sign-in button, modal box and image carousel.
function each(sel, f) { Array.prototype.forEach.call(document.querySelectorAll(sel), f); }
function loaded() {
    each('a[target=_blank]', function (a) {
        a.onclick = function () { window.multimedia.externalBrowserURLCallback(a.href); return false; };
    });
}
function loadedWithOutInternet(poster) {
    loaded();
    each('video', function (v) { v.poster = poster; v.preload = 'none'; });
    each('iframe', function (f) {
        var img = document.createElement('img');
        img.src = poster;
        img.className = 'video-poster';
        f.parentNode.replaceChild(img, f);
    });
}
function formatVideoThumnailsWithoutVideo() {
    each('.videos', function (d) { if (!d.querySelector('a')) d.style.display = 'none'; });
}
function formatVideoControls(tablet) {
    each('video', function (v) {
        v.controls = tablet;
        if (!tablet) v.onclick = function () { window.multimedia.startVideo(v.currentSrc || v.src); return false; };
    });
}
function updateVideoDimensions() {
    var w = document.body.clientWidth;
    each('iframe, video', function (v) { v.style.width = w + 'px'; v.style.height = Math.round(w * 9 / 16) + 'px'; });
}
function closeModalDiv() { var m = document.getElementById('simpleModal'); if (m) m.style.display = 'none'; }
function setAuthButton(show) { each('#APP_LOGIN, .APP_LOGIN', function (b) { b.style.display = show ? '' : 'none'; }); }
function hideAuthButton() { setAuthButton(false); }
function showAuthButton() { setAuthButton(true); }
function getImagesData(href, images, tables, equations) {
    var e = window.event, list = [], index = 0;
    if (e) e.preventDefault();
    each('a.img-scaled, img.display-equation, img.inline-equation', function (el) {
        var eq = el.tagName == 'IMG', img = eq ? el : el.querySelector('img'), full = eq ? (el.parentNode.href || el.src) : el.href;
        if (!(eq ? equations : el.closest('.table, table') ? tables : images)) return;
        var fig = el.closest('figure, .fig, .table'), cap = fig && fig.querySelector('figcaption, .caption');
        if (full == href || (e && el.contains(e.target))) index = list.length;
        list.push({thumbnailUrl: img ? img.src : full, fullUrl: full, title: (img && img.alt) || el.title || '', caption: cap ? cap.innerHTML : ''});
    });
    if (list.length) window.multimedia.clickOnImage(JSON.stringify(list), index);
}
