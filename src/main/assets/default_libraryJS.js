// In-article search: highlight terms, count and step through the highlights.
var HL = 'mobileContentApp_Highlight';
function hlNodes() { return document.getElementsByClassName(HL); }
function hlTerm(term) {
    if (!term) return;
    var low = term.toLowerCase(), walk = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false), nodes = [], n;
    while ((n = walk.nextNode())) if (!/^(SCRIPT|STYLE)$/.test(n.parentNode.nodeName) && !n.parentNode.classList.contains(HL)) nodes.push(n);
    nodes.forEach(function (node) {
        var i;
        while ((i = node.nodeValue.toLowerCase().indexOf(low)) >= 0) {
            var match = node.splitText(i), span = document.createElement('span');
            node = match.splitText(term.length);
            span.className = HL;
            match.parentNode.replaceChild(span, match);
            span.appendChild(match);
        }
    });
}
function mobileContentApp_RemoveAllHighlights() {
    var list = hlNodes();
    while (list.length) {
        var span = list[0], parent = span.parentNode;
        parent.replaceChild(span.firstChild, span);
        parent.normalize();
    }
}
function mobileContentApp_HighlightAllOccurencesOfString(s) {
    mobileContentApp_RemoveAllHighlights();
    hlTerm(s);
}
function mobileContentApp_HighlightAllOccurencesOfStrings(list) {
    mobileContentApp_RemoveAllHighlights();
    for (var i = 0; i < list.length; i++) hlTerm(list[i]);
}
function getSearchResultCount() { window.multimedia.getSearchResultCount(hlNodes().length); }
function getHighlightedElementCount() { window.multimedia.getHighlightedElementCount(hlNodes().length); }
function scrollToElementPosition(n) {
    var list = hlNodes();
    for (var i = 0; i < list.length; i++) list[i].classList.toggle('current', i == n);
    if (list[n]) window.scrollTo(0, list[n].getBoundingClientRect().top + window.pageYOffset - window.innerHeight / 3);
}
function scrollToAnchor(id, px) {
    id = id.replace(/^#/, '');
    var el = document.getElementById(id) || document.getElementsByName(id)[0];
    if (el) window.scrollTo(0, el.getBoundingClientRect().top + window.pageYOffset - px / (window.devicePixelRatio || 1));
}
