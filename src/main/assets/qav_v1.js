(function () {
    if (window.QAVPage) {
        return;
    }

    function idOf(element) {
        var link = element.closest ? element.closest('a[href]') : null;
        return (link && link.href) || element.src || location.href;
    }

    function xpathOf(element) {
        var path = '';
        for (; element && element.nodeType === 1; element = element.parentNode) {
            var position = 1;
            for (var sibling = element.previousElementSibling; sibling; sibling = sibling.previousElementSibling) {
                if (sibling.tagName === element.tagName) {
                    position++;
                }
            }
            path = '/' + element.tagName.toLowerCase() + '[' + position + ']' + path;
        }
        return path;
    }

    function textsOf(element) {
        var texts = (element.innerText || element.textContent || '').split('\n');
        texts.push(element.alt || '', element.title || '');
        return texts.map(function (text) {
            return text.trim();
        }).filter(function (text) {
            return text.length > 0;
        });
    }

    function describe(element, type) {
        var parent = element.parentNode;
        return {
            type: type,
            index: parent && parent.children ? Array.prototype.indexOf.call(parent.children, element) : 0,
            id: idOf(element),
            xpath: xpathOf(element),
            text: JSON.stringify(textsOf(element))
        };
    }

    window.QAVPage = {idOf: idOf, describe: describe};

    document.addEventListener('click', function (event) {
        if (event.target && event.target.nodeType === 1) {
            QAVWebViewJsBridge.callHandler('qav.send', describe(event.target, 'click'));
        }
    }, true);
})();
