"""The maker's update server: the device report (m2d_report_login_device, an XML post to
url_report_request) is recorded and answered with the version that data/update.json holds, its
download address on this server, date and notes; the app compares that with its own version.
POST /update/publish with a JSON body {"version": ...} (and optionally url, date, content) changes
the held version, as the maker publishing a release would; a GET of the held url gives its package."""
import json, sys
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape


def _xml(status, root):
    return status, "text/xml; charset=utf-8", ('<?xml version="1.0" encoding="utf-8"?>' + root).encode("utf-8")


def update(method, path, query, body, data):
    held = data["update"]
    if method == "GET" and path == held["url"]:
        # the package of the held version (a placeholder body: nothing installs it here)
        return 200, "application/vnd.android.package-archive", ("chewutong " + held["version"]).encode("utf-8")
    if method != "POST":
        return 404, "text/plain", b"not found"
    if path.startswith("/update/publish"):
        held.update({k: v for k, v in json.loads(body.decode("utf-8")).items() if k in ("version", "url", "date", "content")})
        return 200, "application/json", json.dumps({"status": "0", "version": held["version"]}).encode("utf-8")
    try:
        request = ET.fromstring(body)
    except ET.ParseError:
        return _xml(400, "<response><status>1</status></response>")
    if request.findtext("type") != "m2d_report_login_device":
        return _xml(400, "<response><id>%s</id><status>1</status></response>" % escape(request.findtext("id") or ""))
    held["reports"].append({"userid": request.findtext("userid"), "dtype": request.findtext("device/dtype"),
                            "dversion": request.findtext("device/dversion")})
    port = sys.argv[1] if len(sys.argv) > 1 else "18080"
    info = "".join("<%s>%s</%s>" % (tag, escape(value), tag) for tag, value in (
        ("version", held["version"]), ("url", "http://127.0.0.1:%s%s" % (port, held["url"])),
        ("date", held["date"]), ("content", held["content"])))
    return _xml(200, "<response><id>%s</id><versioninfo>%s</versioninfo></response>" % (escape(request.findtext("id") or ""), info))


ROUTES = {"/update/": update}
