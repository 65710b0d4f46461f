"""The IM file server (FastdfsHttp): uploads are kept in memory for the run under FastDFS-like ids
"group1/M00/00/00/<hex><ext>"; a download asks for the id without its first 11 characters."""
import os
import uuid

FILES = {}
PREFIX = "group1/M00/"


def fileproxy(method, path, query, body, data):
    kind = query.get("type", [""])[0]
    name = query.get("fileNameOrId", [""])[0]
    if kind == "upload" and method == "POST":
        file_id = PREFIX + "00/00/" + uuid.uuid4().hex + os.path.splitext(name)[1].lower()
        FILES[file_id[len(PREFIX):]] = body
        return 200, "text/xml; charset=utf-8", ("<result>%s</result>" % file_id).encode("utf-8")
    if kind == "delete":
        found = FILES.pop(name[len(PREFIX):], None) is not None if name.startswith(PREFIX) else False
        return 200, "text/plain", b"0" if found else b"-1"
    return 400, "text/plain", b"unknown request"


def download(method, path, query, body, data):
    content = FILES.get(path.lstrip("/"))
    if content is None:
        return 404, "text/plain", b"no such file"
    return 200, "application/octet-stream", content


ROUTES = {"/plugins/fileproxy/fileproxy": fileproxy, "/00/00/": download}
