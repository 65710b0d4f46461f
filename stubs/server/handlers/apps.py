"""App centre and public accounts (section J1): the catalogue by class, each user's apps by group
(data/apps.json, users keyed by mobile; an account of data/users.json that it does not list has
none), orders, installs and deletions kept in memory."""
import struct, sys, zlib

SERVER = "http://127.0.0.1:%s" % (sys.argv[1] if len(sys.argv) > 1 else "18080")
APP_FIELDS = ("app_version", "app_rel_time", "app_author", "app_desc_url", "install_url", "load_url",
              "packagename", "transact_key")


def _apps(data):
    return data["apps"]


def _fill(text):
    return text.replace("${server}", SERVER) if isinstance(text, str) else text


def _catalogue(data):
    """(class, app) for every app, in catalogue order."""
    classes = {c["code"]: c for c in _apps(data)["classes"]}
    for code, apps in _apps(data)["catalogue"].items():
        for app in apps:
            yield classes[code], app


def _find(data, app_id):
    for cls, app in _catalogue(data):
        if app["app_id"] == app_id:
            return cls, app
    return None, None


def _user(data, request):
    return _apps(data)["users"].get(request.get("mobile", ""))


def _status_of(user, app_id):
    if user and any(a["app_id"] == app_id for a in user["apps"]):
        return "1"  # in my apps: open
    if user and app_id in user["removed"]:
        return "2"  # ordered, then deleted: install again
    return "0"      # not ordered


def _entry(cls, app, group=None):
    out = {"app_id": app["app_id"], "app_name": app["app_name"], "app_type": app["app_type"],
           "app_logo": "%s/apps/logo/%s.png" % (SERVER, app["app_id"]), "app_remarks": app.get("app_remarks", ""),
           "app_class1_code": cls["code"], "app_class1_name": cls["name"], "app_class1_priority": cls["priority"],
           "priority": app.get("priority", "")}
    for f in APP_FIELDS:
        out[f] = _fill(app.get(f, "1.0" if f == "app_version" else "2015-01-01 00:00:00" if f == "app_rel_time" else ""))
    if app.get("param"):
        out["param"] = app["param"]
    if group is not None:
        out["app_class2_code"] = group[0]
        out["app_class2_name"] = group[1].get("name", "")
        out["app_class2_priority"] = group[1].get("priority", "")
    return out


def personal_applist(request, data):
    user = _user(data, request)
    if user is None:
        # an account of data/users.json that apps.json does not list has no apps yet
        if not any(u["mobile"] == request.get("mobile") for u in data["users"]["users"]):
            return {"status": "1", "desc": "unknown user"}
        return {"status": "0", "applist": []}
    applist = []
    for mine in user["apps"]:
        cls, app = _find(data, mine["app_id"])
        if app:
            code = mine.get("group", "")
            applist.append(_entry(cls, app, (code, user["groups"].get(code, {}))))
    return {"status": "0", "enter_code": user["enter_code"], "emp_id": user["emp_id"],
            "enter_name": user["enter_name"], "applist": applist}


def all_applist(request, data):
    """One page of a list: a class (classname, classlevel 1), the recommended apps or the ranking."""
    user = _user(data, request)
    classname, sortfields = request.get("classname", ""), request.get("sortfields", "")
    found = [(c, a) for c, a in _catalogue(data)
             if (not classname or c["name"] == classname) and (sortfields != "recommend" or a.get("recommend") == "1")]
    found.sort(key=lambda ca: (int(ca[1].get("priority") or 0) if sortfields else 0))
    start, count = int(request.get("start_page", 0)), int(request.get("count", 10))
    page = found[start * count:(start + 1) * count]
    applist = [dict(_entry(c, a), install_status=_status_of(user, a["app_id"])) for c, a in page]
    return {"status": "0", "applist": applist}


def app_classes(request, data):
    level = request.get("classlevel", "1")
    return {"status": "0", "classlist": [c for c in _apps(data)["classes"] if c["level"] == level]}


def app_info(request, data):
    cls, app = _find(data, request.get("app_id", ""))
    if app is None:
        return {"status": "1", "desc": "unknown app"}
    out = {"status": "0", "app_id": app["app_id"], "screenimglist": [
        {"screenimgid": i, "screenimgurl": _fill(u)} for i, u in app.get("screenimgs", [])]}
    for f in ("app_size", "required", "copyright", "app_desc", "app_level", "recommend", "price", "pricetype", "duration"):
        out[f] = app.get(f, "")
    out["pricetype"] = "1" if app.get("price") else "0"
    return out


def apps_install(request, data):
    """opt 0 orders the app, opt 1 installs it again after a deletion; either puts it in my apps."""
    user, (cls, app) = _user(data, request), _find(data, request.get("app_id", ""))
    if user is None or app is None or request.get("opt") not in ("0", "1"):
        return {"status": "1", "desc": "unknown user or app"}
    if _status_of(user, app["app_id"]) != "1":
        user["apps"].append({"app_id": app["app_id"], "group": ""})
    if app["app_id"] in user["removed"]:
        user["removed"].remove(app["app_id"])
    return {"status": "0", "install_status": "1"}


def apps_uninstall(request, data):
    user = _user(data, request)
    app_id = request.get("app_id", "")
    if user is None or _status_of(user, app_id) != "1":
        return {"status": "1", "desc": "not in my apps"}
    user["apps"] = [a for a in user["apps"] if a["app_id"] != app_id]
    user["removed"].append(app_id)
    return {"status": "0"}


def _account(data, request):
    for pa in _apps(data)["public_accounts"]:
        if pa["pubaccountid"] == request.get("pubaccountid"):
            return pa
    return None


def pa_get(request, data):
    ids = _apps(data)["subscriptions"].get(request.get("mobile", ""), [])
    return {"status": "0", "pubaccountinfo": [{"pubaccountid": pa["pubaccountid"], "pubaccountname": pa["pubaccountname"]}
                                              for pa in _apps(data)["public_accounts"] if pa["pubaccountid"] in ids]}


def pa_menu(request, data):
    pa = _account(data, request)
    if pa is None:
        return {"status": "1", "desc": "unknown public account"}
    if pa["menu_status"] != "00":
        return {"status": "0"}
    menus = [dict(b, url=_fill(b["url"])) if "url" in b else b for b in pa["button"]]
    for b in menus:
        if "sub_button" in b:
            b["sub_button"] = [dict(s, url=_fill(s["url"])) if "url" in s else s for s in b["sub_button"]]
    return {"status": "0", "button": menus}


def pa_subscribe(request, data):
    """op 1 follows the account, op 2 stops following it."""
    pa, subs = _account(data, request), _apps(data)["subscriptions"].setdefault(request.get("mobile", ""), [])
    op = request.get("op")
    if pa is None or op not in ("1", "2"):
        return {"status": "1", "desc": "unknown public account or op"}
    if op == "1" and pa["pubaccountid"] not in subs:
        subs.append(pa["pubaccountid"])
    if op == "2" and pa["pubaccountid"] in subs:
        subs.remove(pa["pubaccountid"])
    return {"status": "0"}


def pa_geo_query(request, data):
    pa = _account(data, request)
    return {"status": "0", "report_status": pa["report_status"]} if pa else {"status": "1", "desc": "unknown public account"}


def pa_geo_set(request, data):
    pa = _account(data, request)
    if pa is None:
        return {"status": "1", "desc": "unknown public account"}
    pa["report_status"] = request.get("open_type", pa["report_status"])
    return {"status": "0"}


def pa_model(request, data):
    pa = _account(data, request)
    if pa is None:
        return {"status": "1", "desc": "unknown public account"}
    return {"status": "0", "model": pa["model"], "auto_reply_status": pa["auto_reply_status"], "menu_status": pa["menu_status"]}


def _png(app_id):
    """A small one-colour icon, its colour taken from the app id."""
    rgb = bytes((zlib.crc32(app_id.encode()) >> s) & 0xFF for s in (0, 8, 16))
    raw = b"".join(b"\0" + rgb * 32 for _ in range(32))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 32, 32, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def files(method, path, query, body, data):
    """Logos, web app pages and packages named in the catalogue."""
    name = path.rsplit("/", 1)[-1]
    if path.startswith("/apps/logo/"):
        return 200, "image/png", _png(name[:-4])
    if path.startswith("/apps/web/"):
        return 200, "text/html; charset=utf-8", ("<html><body><h1>%s</h1></body></html>" % name).encode()
    if path.startswith("/apps/pkg/"):
        return 200, "application/vnd.android.package-archive", b"PK" + name.encode() * 64
    return 404, "text/plain", b"not found"


API = {"m1_personal_applist": personal_applist, "m1_all_applist": all_applist,
       "m1_app_queryappclassbylevel": app_classes, "m1_app_queryinfo": app_info,
       "m1_apps_install": apps_install, "m1_apps_uninstall": apps_uninstall,
       "public_account_get": pa_get, "public_account_menuquery": pa_menu, "public_account_subscrible": pa_subscribe,
       "public_account_geo_query": pa_geo_query, "public_account_geo_set": pa_geo_set,
       "public_account_model_query": pa_model}
ROUTES = {"/apps/": files}
