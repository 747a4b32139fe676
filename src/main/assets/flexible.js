/* flexible.js: sets the root font size to a tenth of the window width, so rem sizes follow the screen. */
(function () {
    function refresh() {
        document.documentElement.style.fontSize = (document.documentElement.clientWidth / 10) + 'px';
    }
    window.addEventListener('resize', refresh);
    refresh();
})();
