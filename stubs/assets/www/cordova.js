/*
 * Stand-in for Cordova's page script: cordova.exec hands a call to the host's bridge, the host
 * answers through cordova.callbackFromNative, and "deviceready" fires once the page is loaded.
 */
(function () {
    var callbacks = {}, next = 0;
    window.cordova = {
        exec: function (success, fail, service, action, args) {
            var id = service + (next++);
            callbacks[id] = { success: success, fail: fail };
            _cordovaNative.exec(service, action, id, JSON.stringify(args || []));
        },
        callbackFromNative: function (id, ok, message) {
            var callback = callbacks[id];
            delete callbacks[id];
            if (callback && (ok ? callback.success : callback.fail)) {
                (ok ? callback.success : callback.fail)(message);
            }
        }
    };
    document.addEventListener("DOMContentLoaded", function () {
        document.dispatchEvent(new Event("deviceready"));
    });
})();
