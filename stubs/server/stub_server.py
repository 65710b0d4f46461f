#!/usr/bin/env python3
"""Local stand-in for the app's servers (the vehicle server, the contacts/app-centre APIs,
the file and update servers), for runs and tests on this machine only.

One HTTP server on 127.0.0.1. Handlers live in handlers/*.py; each module may define
  VEHICLE = {action: fn(request, data) -> response}   for CAR_MANAGE_BASEURL's
            form posts "action=NAME&requestJson={"request":{...}}", answered {"response": ...}
  API     = {type: fn(request, data) -> response}     for the JSON posts of NetInterface/NetIF
            (the request's "type" picks the handler; the answer echoes its id and type)
  ROUTES  = {path_prefix: fn(method, path, query, body, data) -> (status, content_type, bytes)}
Data comes from data/*.json, one dict entry per file stem, held in memory for the run
(writes are kept until the server stops).

Usage: stub_server.py [PORT]   (default 18080)"""
import glob, importlib.util, json, os, sys, urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = {}
VEHICLE, API, ROUTES = {}, {}, {}


def load():
    for path in sorted(glob.glob(os.path.join(HERE, "data", "*.json"))):
        with open(path, encoding="utf-8") as f:
            DATA[os.path.splitext(os.path.basename(path))[0]] = json.load(f)
    for path in sorted(glob.glob(os.path.join(HERE, "handlers", "*.py"))):
        spec = importlib.util.spec_from_file_location(os.path.basename(path)[:-3], path)
        module = importlib.util.module_from_spec(spec)
        spec.loader.exec_module(module)
        VEHICLE.update(getattr(module, "VEHICLE", {}))
        API.update(getattr(module, "API", {}))
        ROUTES.update(getattr(module, "ROUTES", {}))


def vehicle_call(body):
    text = body.decode("utf-8")
    head, _, request_json = text.partition("&requestJson=")
    action = urllib.parse.parse_qs(head).get("action", [""])[0]
    request = json.loads(request_json).get("request", {}) if request_json else {}
    handler = VEHICLE.get(action)
    if handler is None:
        return 404, {"response": {"status": "1", "desc": "unknown action " + action}}
    return 200, {"response": handler(request, DATA)}


def api_call(body):
    request = json.loads(body.decode("utf-8") or "{}")
    handler = API.get(request.get("type", ""))
    if handler is None:
        return 404, {"status": "1", "desc": "unknown type"}
    response = handler(request, DATA)
    response.setdefault("id", request.get("id", ""))
    response.setdefault("type", request.get("type", ""))
    return 200, response


class Handler(BaseHTTPRequestHandler):
    def _serve(self, method):
        url = urllib.parse.urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        for prefix, route in ROUTES.items():
            if url.path.startswith(prefix):
                status, ctype, out = route(method, url.path, urllib.parse.parse_qs(url.query), body, DATA)
                return self._reply(status, ctype, out)
        if method != "POST":
            return self._reply(404, "text/plain", b"not found")
        try:
            status, answer = vehicle_call(body) if url.path.endswith("/vehicle/httpServer") else api_call(body)
        except ValueError as e:
            status, answer = 400, {"status": "1", "desc": str(e)}
        self._reply(status, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False).encode("utf-8"))

    def _reply(self, status, ctype, out):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        self._serve("GET")

    def do_POST(self):
        self._serve("POST")

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + fmt % args + "\n")


if __name__ == "__main__":
    load()
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
