(function () {
    /* Page of an article or a joke the app fetches: the app hands over the start params, the content
       (through requestData / getData) and the theme and font size (YKSendMessage). */
    var nearEndSent = false;

    function send(name, param) {
        if (window.App) { App.SendMessage(name, param === undefined ? null : JSON.stringify(param)); }
    }

    function parseText(text) {
        /* Results arrive as JSON text, sometimes wrapped in one more pair of quotes. */
        try { return JSON.parse(text); } catch (e) {}
        try { return JSON.parse(text.replace(/^"|"$/g, '')); } catch (e) {}
        return null;
    }

    function setMode(mode) {
        document.body.className = mode === 'night' ? 'night' : '';
    }

    function setFontSize(size) {
        if (size) { document.body.style.fontSize = size + 'px'; }
    }

    window.YKSendMessage = function (type, args) {
        var list = typeof args === 'string' ? parseText(args) : args;
        if (!list) { return; }
        if (type === 'mode') {
            setMode(list[0]);
        } else if (type === 'fontsize') {
            setFontSize(list[0]);
        } else if (type === 'replaceImgSrc') {
            var img = document.querySelector('img[data-id="' + list[0] + '"]');
            if (img) { img.src = list[1]; }
        }
    };

    function bindImages() {
        var imgs = document.querySelectorAll('#content img');
        for (var i = 0; i < imgs.length; i++) {
            imgs[i].onclick = function () {
                var r = this.getBoundingClientRect();
                send('onClickImage', { url: this.getAttribute('data-src') || this.src,
                    pos: [Math.round(r.left + window.scrollX), Math.round(r.top + window.scrollY),
                          Math.round(r.width), Math.round(r.height)] });
            };
        }
    }

    function render(data) {
        var html = data.content || '';
        /* The title (and an article's source and time) is shown by the app above the page. */
        document.getElementById('content').innerHTML = html;
        bindImages();
        send('notifyDataLoaded');
        /* Images with ids get their cached files from the app. */
        send('showBigImage', { load_all: true });
    }

    window.onContentStatus = function (text) {
        var status = parseText(text);
        if (!status) { return; }
        if (status.status === 'finish') {
            var data = parseText(App.getData(status.key));
            if (data) { render(data); } else { send('onLoadDataError'); }
        } else if (status.status === 'error') {
            send('onLoadDataError');
        }
    };

    window.onscroll = function () {
        var bottom = window.scrollY + window.innerHeight;
        if (!nearEndSent && bottom >= document.body.scrollHeight - window.innerHeight / 2) {
            nearEndSent = true;
            send('onScrollNearEnd');
        }
    };

    var start = window.App ? App.getStartupParam() : location.hash;
    var query = (start || '').split('?')[1] || '';
    var params = {};
    query.split('&').forEach(function (kv) {
        var p = kv.split('=');
        if (p[0]) { params[p[0]] = decodeURIComponent(p[1] || ''); }
    });
    setMode(params.mode);
    setFontSize(params.fontsize);
    send('requestData', { status: 'onContentStatus' });
})();
