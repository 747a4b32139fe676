/* translate.js: hands the selected text, with its paragraph, to the app's selection action. */
(function () {
    var android = window.android || {};

    window.translateSelection = function (title) {
        var sel = window.getSelection();
        if (!sel || sel.rangeCount === 0) return;
        var node = sel.anchorNode;
        var parent = node && (node.nodeType === 1 ? node : node.parentElement);
        if (android.callback) android.callback(parent ? parent.innerText : '', sel.toString(), title || '');
    };
})();
