(function () {
    function answer(elements, reply) {
        var list = [];
        for (var i = 0; i < elements.length; i++) {
            list.push(QAVPage.describe(elements[i], 'click'));
        }
        reply({list: list});
    }

    QAVWebViewJsBridge.registerHandler('qav.look', function (queryFlag, reply) {
        var all = document.getElementsByTagName('*');
        var found = [];
        for (var i = 0; i < all.length; i++) {
            if (QAVPage.idOf(all[i]) === (queryFlag && queryFlag.id)) {
                found.push(all[i]);
            }
        }
        answer(found, reply);
    });

    QAVWebViewJsBridge.registerHandler('qav.lookXpath', function (queryFlag, reply) {
        var node = document.evaluate(queryFlag && queryFlag.xpath, document, null,
            XPathResult.FIRST_ORDERED_NODE_TYPE, null).singleNodeValue;
        answer(node ? [node] : [], reply);
    });
})();
