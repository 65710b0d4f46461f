"""Login (section C): the vehicle server's userLogin, checked against the accounts in
data/users.json ({"users": [{loginNo, password, corpNo, mobile, name, nickname, imPassword,
background}]}), and the contacts API's background query (m1_contact_bg) that follows a login."""


def _users(data):
    return data.get("users", {}).get("users", [])


def user_login(request, data):
    """status "0" with the account's corpNo, mobile, loginNo and nickname; "1" when the login
    number is unknown or the password is wrong."""
    login_no = str(request.get("loginNo", ""))
    for user in _users(data):
        if login_no in (user["loginNo"], user["mobile"]):
            if user["password"] != request.get("password"):
                break
            return {"status": "0", "loginNo": user["loginNo"], "corpNo": user["corpNo"],
                    "mobile": user["mobile"], "nickname": user.get("nickname") or None}
    return {"status": "1", "desc": "wrong login number or password"}


def background(request, data):
    """The background picture address of the account bound to the mobile ("" for none)."""
    for user in _users(data):
        if user["mobile"] == request.get("mobile"):
            return {"status": "0", "url": user.get("background", "")}
    return {"status": "1", "url": ""}


VEHICLE = {"userLogin": user_login}
API = {"m1_contact_bg": background}
