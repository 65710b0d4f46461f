"""Contacts API (section I): the contact sync (server list, the sync query and its change file)
and the per-contact calls of NetInterface (labels, head photos, IM registration, invitations).
Answers come from data/org.json (organisations, departments, members, labels, head photos) and
the accounts of data/users.json (the numbers registered to IM, their passwords); labels written
are kept in memory. Nicknames and one's own photo upload are more.py's (data/profiles.json):
the head photo queries here also read the photos uploaded there."""
import hashlib, json, sys, time

PORT = sys.argv[1] if len(sys.argv) > 1 else "18080"
BASE = "http://127.0.0.1:" + PORT
SYNC_PATH = "/contacts/sync"
FILE_PATH = "/contacts/file/"


def _accounts(data):
    return data.get("users", {}).get("users", [])


def _mobile_of(account):
    return str(account.get("mobile", ""))


def _key(data, name):
    """The store key of a username or number: an account's own mobile, else the number's last
    11 digits (so "+8613800000001", "8613800000001" and "13800000001" are one contact)."""
    name = str(name or "")
    for account in _accounts(data):
        if name and name == str(account.get("loginNo", "")) and _mobile_of(account):
            return _mobile_of(account)[-11:]
    digits = "".join(c for c in name if c.isdigit())
    return digits[-11:] if len(digits) >= 11 else name


def _org(data):
    return data.setdefault("org", {})


def _now():
    return time.strftime("%Y%m%d%H%M%S")


def server_query(req, data):
    return {"status": "0", "serverlist": [{"contact_server": BASE + SYNC_PATH}]}


def _check_account(data, mobile, passwd):
    for account in _accounts(data):
        if _key(data, _mobile_of(account)) == mobile:
            digest = hashlib.md5(str(account.get("password", "")).encode("utf-8")).hexdigest()
            return digest.lower() == str(passwd).lower()
    return False


def _changes(data, mobile, lasttime):
    """The change lines for a member's organisations since lasttime ("0": everything)."""
    org = _org(data)
    since = "" if lasttime in ("", "0", None) else str(lasttime)
    if org.get("time", "") <= since:
        return []
    codes = {m["enter_code"] for m in org.get("members", []) if _key(data, m.get("mobile")) == mobile}
    lines = []
    for o in org.get("orgs", []):
        if o["enter_code"] in codes:
            lines.append(dict(o, type="0", op="a"))
    for d in org.get("departments", []):
        if d["enter_code"] in codes:
            lines.append(dict(d, type="1", op="a"))
    for m in org.get("members", []):
        if m["enter_code"] in codes:
            lines.append(dict(m, type="2", op="a"))
    return lines


def sync_route(method, path, query, body, data):
    """The sync query posted to the contact server: {mobile, passwd (MD5 hex), lasttime}."""
    try:
        req = json.loads(body.decode("utf-8") or "{}")
    except ValueError:
        req = {}
    mobile = _key(data, req.get("mobile"))
    if not _check_account(data, mobile, req.get("passwd", "")):
        answer = {"status": "1", "desc": "unknown account or wrong password"}
    else:
        lasttime = str(req.get("lasttime", "0"))
        lines = _changes(data, mobile, lasttime)
        text = "".join(json.dumps(l, ensure_ascii=False) + "\n" for l in lines)
        answer = {"status": "0", "nowtime": _now(), "sendnum": str(len(lines)),
                  "filesize": str(len(text.encode("utf-8"))),
                  "filedir": "%s%s%s_%s.txt" % (BASE, FILE_PATH, mobile, lasttime)}
    return 200, "application/json; charset=utf-8", json.dumps(answer, ensure_ascii=False).encode("utf-8")


def file_route(method, path, query, body, data):
    """The change file named by the sync answer: one JSON line per organisation, department or
    member (type 0, 1, 2; op "a")."""
    name = path[len(FILE_PATH):].rsplit(".", 1)[0]
    mobile, _, lasttime = name.partition("_")
    lines = _changes(data, mobile, lasttime)
    text = "".join(json.dumps(l, ensure_ascii=False) + "\n" for l in lines)
    return 200, "text/plain; charset=utf-8", text.encode("utf-8")


def label_set(req, data):
    _org(data).setdefault("labels", {})[_key(data, req.get("username"))] = req.get("label_content", "")
    return {"status": "0"}


def label_query(req, data):
    labels = _org(data).get("labels", {})
    return {"status": "0", "labels": labels.get(_key(data, req.get("username")), "")}


def _photo(data, name):
    """The newest head photo of a username or number: uploaded ones (profiles.json, kept by
    username) and those of org.json (kept by number)."""
    key = _key(data, name)
    found = [p for k, p in data.get("profiles", {}).get("photos", {}).items() if _key(data, k) == key]
    found += [p for k, p in _org(data).get("photos", {}).items() if k == key]
    return max(found, key=lambda p: p["timestamp"]) if found else None


def photo_is_upload(req, data):
    """flag "0": the server holds a photo newer than (other than) the caller's timestamp."""
    photo = _photo(data, req.get("username"))
    newer = photo is not None and photo["timestamp"] != str(req.get("timestamp", ""))
    return {"status": "0", "flag": "0" if newer else "1"}


def photo_query(req, data):
    photo = _photo(data, req.get("username"))
    if photo is None:
        return {"status": "1", "desc": "no photo"}
    return dict(photo, status="0")


def _registered(data):
    regs = {_key(data, _mobile_of(a)) for a in _accounts(data) if _mobile_of(a)}
    return regs


def imregstatus(req, data):
    regs = _registered(data)
    return {"status": "0", "userlist": [n for n in req.get("userlist", []) if _key(data, n) in regs]}


def send_invitation(req, data):
    if len(_key(data, req.get("invited_mobile"))) != 11:
        return {"status": "1", "desc": "not a mobile number"}
    return {"status": "0"}


API = {
    "m1_contact_server_query": server_query,
    "m1_contact_label": label_set,
    "m1_contact_label_query": label_query,
    "m1_contact_photo_isUpload": photo_is_upload,
    "m1_contact_photo_query": photo_query,
    "m1_contact_imregstatus": imregstatus,
    "put_send_invitation": send_invitation,
}
ROUTES = {SYNC_PATH: sync_route, FILE_PATH: file_route}
