/* turnPage.js: page turning inside a chapter page; at its ends the app loads the page before or after. */
(function () {
    var android = window.android || {};

    function horizontal() {
        return document.body.classList.contains('page-lr');
    }

    window.pageManager = {
        handleUpDownMode: function () {
            document.body.classList.remove('page-lr');
        },
        handleLeftRightMode: function () {
            document.body.classList.add('page-lr');
        },
        /* Shows the end of the page (after turning back into it). */
        scrollToBottom: function () {
            if (horizontal()) {
                window.scrollTo(document.documentElement.scrollWidth, 0);
            } else {
                window.scrollTo(0, document.documentElement.scrollHeight);
            }
        },
        /* One screen back; at the start, the page before. */
        flipLeft: function () {
            if (window.scrollX <= 0) {
                if (android.turnPrevPage) android.turnPrevPage();
            } else {
                window.scrollBy(-window.innerWidth, 0);
            }
        },
        /* One screen on; at the end, the page after. */
        flipRight: function () {
            var max = document.documentElement.scrollWidth - window.innerWidth;
            if (window.scrollX >= max - 1) {
                if (android.turnNextPage) android.turnNextPage();
            } else {
                window.scrollBy(window.innerWidth, 0);
            }
        }
    };

    /* After a cancelled swipe, snaps back to a whole screen. */
    window.correction = function () {
        if (!horizontal()) return;
        var w = window.innerWidth;
        window.scrollTo(Math.round(window.scrollX / w) * w, 0);
    };
})();
