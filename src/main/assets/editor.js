/* editor.js: in-place editing of the page; the edited page goes back to the app (android.getHtml). */
(function () {
    var android = window.android || {};
    var timer = null;

    function content() {
        return document.getElementById('daan-novel-content') || document.body;
    }

    function sendHtml() {
        if (android.getHtml) android.getHtml(document.documentElement.outerHTML);
    }

    window.openEdit = function () {
        document.body.setAttribute('contenteditable', 'true');
        content().focus();
    };

    /* Leaves edit mode and saves the page. */
    window.closeEdit = function () {
        document.body.setAttribute('contenteditable', 'false');
        sendHtml();
    };

    // Edits are saved a moment after typing stops.
    document.addEventListener('input', function () {
        clearTimeout(timer);
        timer = setTimeout(sendHtml, 800);
    });

    function command(name) {
        return function () {
            document.execCommand(name, false, null);
            sendHtml();
        };
    }

    ['undo', 'redo', 'bold', 'italic', 'insertOrderedList', 'insertUnorderedList',
        'justifyLeft', 'justifyCenter', 'justifyRight', 'outdent', 'indent'].forEach(function (name) {
        window[name] = command(name);
    });

    window.insertHTML = function (html) {
        document.execCommand('insertHTML', false, html);
        sendHtml();
    };
})();
