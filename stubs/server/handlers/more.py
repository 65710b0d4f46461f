"""The contact server's own-profile calls that the more tab makes: the nickname (query and change)
and the head photo upload, kept per username in data/profiles.json's in-memory copy."""
import time


def _account(username, data):
    """The account of data/users.json that a login name or a bound mobile names, if any."""
    return next((u for u in data["users"]["users"] if username in (u["mobile"], u["loginNo"])), {})


def nickname_query(request, data):
    """A nickname set through nickname_upd, else the account's own one in data/users.json."""
    account = _account(request.get("username", ""), data)
    name = data["profiles"]["nicknames"].get(account.get("mobile", request.get("username", "")), account.get("nickname"))
    return {"status": "0", "nickname": name} if name is not None else {"status": "1", "desc": "no nickname"}


def nickname_upd(request, data):
    if not request.get("username") or not request.get("nickname"):
        return {"status": "1", "desc": "username and nickname are needed"}
    data["profiles"]["nicknames"][_account(request["username"], data).get("mobile", request["username"])] = request["nickname"]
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
