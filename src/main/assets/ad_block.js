javascript:(function () {
    /* Run by the article page after every load; the app joins the lines without line breaks,
       so every statement ends with a semicolon and comments use block form. */
    var selectors = ['ins.adsbygoogle', '[id^="ad_"]', '[id^="ad-"]', '[class^="ad_"]', '[class^="ad-"]', '[class*=" ad_"]', '[class*=" ad-"]'];
    var nodes = document.querySelectorAll(selectors.join(','));
    for (var i = 0; i < nodes.length; i++) {
        if (nodes[i].parentNode) { nodes[i].parentNode.removeChild(nodes[i]); }
    }
})();
