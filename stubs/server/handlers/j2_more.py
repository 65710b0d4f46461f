"""The contact server's own-profile calls that the more tab makes: the nickname (query and change)
and the head photo upload, kept per username in data/profiles.json's in-memory copy."""
import time


def nickname_query(request, data):
    name = data["profiles"]["nicknames"].get(request.get("username", ""))
    return {"status": "0", "nickname": name} if name is not None else {"status": "1", "desc": "no nickname"}


def nickname_upd(request, data):
    if not request.get("username") or not request.get("nickname"):
        return {"status": "1", "desc": "username and nickname are needed"}
    data["profiles"]["nicknames"][request["username"]] = request["nickname"]
    return {"status": "0"}


def photo_upload(request, data):
    if not request.get("username") or not request.get("photo_content"):
        return {"status": "1", "desc": "username and photo_content are needed"}
    stamp = time.strftime("%Y%m%d%H%M%S")
    data["profiles"]["photos"][request["username"]] = {
        "photo_type": request.get("photo_type", ""), "photo_content": request["photo_content"], "timestamp": stamp}
    return {"status": "0", "timestamp": stamp}


API = {"m1_contact_nickname_query": nickname_query, "m1_contact_nickname_upd": nickname_upd,
       "m1_contact_photo_upload": photo_upload}
