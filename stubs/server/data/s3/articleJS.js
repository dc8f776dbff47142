function loaded() {}
function loadedWithOutInternet() {}
function hideAuthButton() { var b = document.getElementById('APP_LOGIN'); if (b) b.style.display = 'none'; }
function showAuthButton() { var b = document.getElementById('APP_LOGIN'); if (b) b.style.display = ''; }
function closeModalDiv() { var m = document.getElementById('simpleModal'); if (m) m.style.display = 'none'; }
function scrollToAnchor(id) { var e = document.getElementById(id); if (e) e.scrollIntoView(); }
function scrollToElementPosition(y) { window.scrollTo(0, y); }
function mobileContentApp_RemoveAllHighlights() {}
function getHighlightedElementCount() { return 0; }
function getSearchResultCount() { return 0; }
function getImagesData(href, images, tables, equations) {
  var list = [], index = 0, links = document.querySelectorAll('a.img-scaled');
  for (var i = 0; i < links.length; i++) {
    var img = links[i].querySelector('img'), cap = links[i].parentNode.querySelector('.caption');
    if (links[i].href == href) index = list.length;
    list.push({thumbnailUrl: img ? img.src : '', fullUrl: links[i].href, title: img ? img.alt : '', caption: cap ? cap.textContent : ''});
  }
  window.multimedia.clickOnImage(JSON.stringify(list), index);
}
