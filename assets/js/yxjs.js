// The page's side of the bridge that WebViewUI injects after each page load: a page calls
// YixinJSBridge.invoke(func, params, callback); the request goes to JSApi.deal as JSON, and
// JSApi answers by calling YixinJSBridge._handleMessageFromYixin with the same callback id.
(function () {
    if (window.YixinJSBridge) return;
    var callbacks = {}, nextId = 1;
    window.YixinJSBridge = {
        invoke: function (func, params, callback) {
            var id = String(nextId++);
            if (callback) callbacks[id] = callback;
            JSApi.deal(JSON.stringify({ __msg_type: "call", __callback_id: id, func: func, __params: params || {} }));
        },
        _handleMessageFromYixin: function (msg) {
            var callback = callbacks[msg.__callback_id];
            if (msg.__msg_type === "callback" && callback) {
                delete callbacks[msg.__callback_id];
                callback(msg.__params || {});
            }
        }
    };
})();
