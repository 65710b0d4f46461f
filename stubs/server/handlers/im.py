"""IM core (section F): the IM server's HTTP calls of api.core.im.network.NetInterface that the
XMPP login makes. m1_user_auth checks the account (the bound mobile and the login password of
data/users.json, as the app logs in to the XMPP server); m1_talk_query lists the intercom
sessions of data/talks.json ({"talks": [{confno, memlist}]}) that the user is in."""


def user_auth(request, data):
    for user in data.get("users", {}).get("users", []):
        if user["mobile"] == request.get("username") and user["password"] == request.get("passwd"):
            return {"status": 0}
    return {"status": 1, "desc": "unknown account or wrong password"}


def talk_query(request, data):
    mobile = request.get("mobile")
    talks = [t for t in data.get("talks", {}).get("talks", []) if mobile in t["memlist"]]
    return {"status": "0", "conflist": talks}


API = {"m1_user_auth": user_auth, "m1_talk_query": talk_query}
