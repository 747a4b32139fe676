/* mark.js: marks the selected text with a coloured span (background, text colour, underline). */
(function () {
    var android = window.android || {};

    function mark(style) {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0 || sel.isCollapsed) return;
        var range = sel.getRangeAt(0);
        var span = document.createElement('span');
        span.setAttribute('data-daan-span', 'daan-span-' + Date.now());
        for (var k in style) span.style[k] = style[k];
        span.appendChild(range.extractContents());
        range.insertNode(span);
        sel.removeAllRanges();
        if (android.getHtml) android.getHtml(document.documentElement.outerHTML);
    }

    window.setBgColor = function (color) { mark({backgroundColor: color}); };
    window.setTextColor = function (color) { mark({color: color}); };
    window.setUnderLine = function (color) {
        mark({textDecoration: 'underline', textDecorationColor: color});
    };

    /* Takes a marked span away, keeping its text. */
    window.removeSpan = function (name) {
        var span = document.querySelector('span[data-daan-span="' + name + '"]');
        if (!span) return;
        while (span.firstChild) span.parentNode.insertBefore(span.firstChild, span);
        span.parentNode.removeChild(span);
        if (android.getHtml) android.getHtml(document.documentElement.outerHTML);
    };
})();
