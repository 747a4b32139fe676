/* reader.js: the reading page's bridge to the app (window.android, see AgentWebInterface). */
(function () {
    var android = window.android || {};

    function content() {
        return document.getElementById('daan-novel-content') || document.body;
    }

    function rect(el) {
        var r = el.getBoundingClientRect();
        return [Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom)];
    }

    // Script errors and console.log go to the app log.
    var log = console.log;
    console.log = function () {
        if (android.log) android.log(Array.prototype.join.call(arguments, ' '));
        log.apply(console, arguments);
    };
    window.onerror = function (message, source, line) {
        if (android.log) android.log(message + ' (' + source + ':' + line + ')');
    };

    /* Scrolls to the element of a "#id" selector. */
    window.goLocation = function (location) {
        var el = document.getElementById(String(location).replace(/^#/, ''));
        if (el) el.scrollIntoView();
    };

    function paragraphs() {
        return content().querySelectorAll('p');
    }

    /* Tells the app how many paragraphs the page has. */
    window.getAllPNode = function () {
        if (android.pSize) android.pSize(String(paragraphs().length));
    };

    /* The text of paragraph index (a string), marked as being read. */
    window.readCurrentNode = function (index) {
        var ps = paragraphs();
        var p = ps[parseInt(index, 10)];
        if (!p) return '';
        for (var i = 0; i < ps.length; i++) ps[i].classList.remove('daan-reading');
        p.classList.add('daan-reading');
        p.scrollIntoView({block: 'center'});
        return p.innerText;
    };

    /* Index of the first paragraph whose bottom is inside the window. */
    window.getVisibilityPNodeIndex = function () {
        var ps = paragraphs();
        for (var i = 0; i < ps.length; i++) {
            if (ps[i].getBoundingClientRect().bottom > 0) return i;
        }
        return 0;
    };

    /* Bottom of the text cursor, in CSS pixels from the top of the window. */
    window.getCursorBottom = function () {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0) return -1;
        var r = sel.getRangeAt(0).getBoundingClientRect();
        if (r.bottom === 0 && sel.anchorNode && sel.anchorNode.getBoundingClientRect) {
            r = sel.anchorNode.getBoundingClientRect();
        }
        return r.bottom * window.devicePixelRatio;
    };

    /* Loads font.css again (the url carries a new ?v=) so a newly chosen font is found. */
    window.reloadFontCss = function (url) {
        var link = document.getElementById('daan-css-font');
        if (link) link.href = url;
    };

    window.changeFont = function (family) {
        content().style.fontFamily = family;
    };

    /* Pastes text at the cursor of an editable page. */
    window.paste = function (text) {
        document.execCommand('insertText', false, text);
    };

    // Taps on links, images and marked spans go to the app; links never navigate by themselves.
    document.addEventListener('click', function (e) {
        var el = e.target;
        var link = el.closest ? el.closest('a[href]') : null;
        if (link) {
            e.preventDefault();
            if (android.goHref) android.goHref.apply(android, [link.getAttribute('href')].concat(rect(link)));
            return;
        }
        if (el.tagName === 'IMG') {
            var r = rect(el);
            if (android.imgClick) android.imgClick(el.getAttribute('alt') || el.getAttribute('title') || '', el.src, r[0], r[3]);
            return;
        }
        var span = el.closest ? el.closest('span[data-daan-span]') : null;
        if (span && android.currentSpan) {
            android.currentSpan.apply(android, [span.getAttribute('data-daan-span')].concat(rect(span)));
        }
    }, true);

    // The id of the first element with an id that is in view, so the app can mark the TOC entry.
    var lastId = null;
    window.addEventListener('scroll', function () {
        var els = content().querySelectorAll('[id]');
        for (var i = 0; i < els.length; i++) {
            if (els[i].getBoundingClientRect().bottom > 0) {
                if (els[i].id !== lastId && android.visibilityId) android.visibilityId(els[i].id);
                lastId = els[i].id;
                return;
            }
        }
    });

    /* Reads a blob: url (e.g. a pasted image) and hands its data url to the app. */
    window.getBase64FromBlobUrl = function (url) {
        var xhr = new XMLHttpRequest();
        xhr.open('GET', url, true);
        xhr.responseType = 'blob';
        xhr.onload = function () {
            var reader = new FileReader();
            reader.onloadend = function () {
                if (android.getBase64FromBlobData) android.getBase64FromBlobData(reader.result);
            };
            reader.readAsDataURL(xhr.response);
        };
        xhr.send();
    };
})();
