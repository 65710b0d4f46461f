"""Groups (section H): the IM server's group and chat-room API (api.core.im.network.NetInterface:
m1_group_*, m1_chatroom_*, put_report_groupinfo) and the contacts API's group calls
(oncon.net.NetInterface: full interaction switch, installed-client query), answered from
data/groups.json:
  {"groups": [{groupId, subject, owner, members, size, category, place, geo, introduct,
               groupImage, opt, blacklist, clients}],
   "joins":  [{groupId, joiner, joinReason, state}]}
Members and owners are mobiles (the IM user names); room and user JIDs are cut at "@".
A new group also gets its chat room on the local XMPP server (stubs/start-prosody.sh, domain
IM_DOMAIN, default 127.0.0.1), made by its creator's account (data/users.json) as an open room
whose subject is the group's name, as the IM server makes it before the app joins.
"clients" holds the members whose client reported the group (put_report_groupinfo); the others
are the members without the client. Writes stay in memory for the run.
Members added (an invite, an approved join) or removed get the IM server's group notice: a chat
message from account 900 to each member, old and new, that the app acts on
(m1_chatroom_msg ...|||roomJID=|||userJID=<who did it>|||memberJID=a&&b|||opt=invite, agree or
kick); a removed member is also put out of the room by the owner.
GET /im/rooms?user=<mobile> lists the user's groups (room, subject, owner) for the local XMPP
server, which keeps a group's members in its room across logins (stubs/prosody)."""
import base64, json, os, re, socket, ssl, threading, uuid
from xml.sax.saxutils import escape, quoteattr

LOCK = threading.Lock()


def _db(data):
    return data.setdefault("groups", {"groups": [], "joins": []})


def _bare(jid):
    return str(jid or "").split("@")[0]


def _group(data, jid):
    gid = _bare(jid)
    for g in _db(data)["groups"]:
        if g["groupId"] == gid:
            return g
    return None


def _in(g, mobile):
    return mobile == g["owner"] or mobile in g["members"]


class _Xmpp:
    """Just enough of a client: TLS, SASL PLAIN, a bound resource, raw stanzas."""

    def __init__(self, domain, user, password):
        self.domain, self.sock, self.buf = domain, socket.create_connection(("127.0.0.1", 5222), 5), ""
        self._open("</stream:features>")
        self.sock.sendall(b"<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>")
        self.wait("<proceed")
        tls = ssl.create_default_context()
        tls.check_hostname, tls.verify_mode = False, ssl.CERT_NONE
        self.sock = tls.wrap_socket(self.sock, server_hostname=domain)
        self._open("</stream:features>")
        plain = base64.b64encode(("\0%s\0%s" % (user, password)).encode()).decode()
        self.send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>%s</auth>" % plain)
        if "<success" not in self.wait("<success|<failure"):
            raise IOError("refused")
        self._open("</stream:features>")
        self.send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                  "<resource>stub-server</resource></bind></iq>")
        self.wait("id=.bind.")

    def _open(self, until):
        self.buf = ""
        self.send("<?xml version='1.0'?><stream:stream to=%s xmlns='jabber:client' "
                  "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>" % quoteattr(self.domain))
        self.wait(until)

    def send(self, text):
        self.sock.sendall(text.encode("utf-8"))

    def wait(self, pattern):
        """Reads until pattern (a regex) shows up; returns what was read, which is then dropped."""
        while not re.search(pattern, self.buf):
            chunk = self.sock.recv(65536)
            if not chunk:
                raise IOError("closed")
            self.buf += chunk.decode("utf-8", "replace")
        out, self.buf = self.buf, ""
        return out

    def close(self):
        self.send("</stream:stream>")
        self.sock.close()


def _password(data, mobile):
    return next((u["password"] for u in data.get("users", {}).get("users", []) if u["mobile"] == mobile), None)


def _domain():
    return os.environ.get("IM_DOMAIN", "127.0.0.1")


def _make_room(data, gid, owner, subject):
    """The group's room, configured (open, persistent) and named, by the owner's account."""
    password = _password(data, owner)
    if password is None:
        return
    domain = _domain()
    room = "%s@conference.%s" % (gid, domain)
    try:
        x = _Xmpp(domain, owner, password)
        x.send("<presence to=%s><x xmlns='http://jabber.org/protocol/muc'/></presence>" % quoteattr(room + "/server"))
        x.wait("code=.110.")
        x.send("<iq type='set' id='conf' to=%s><query xmlns='http://jabber.org/protocol/muc#owner'>"
               "<x xmlns='jabber:x:data' type='submit'/></query></iq>" % quoteattr(room))
        x.wait("id=.conf.")
        if subject:
            x.send("<message to=%s type='groupchat'><subject>%s</subject></message>" % (quoteattr(room), escape(subject)))
            x.wait("</subject>")
        x.send("<presence type='unavailable' to=%s/>" % quoteattr(room + "/server"))
        x.close()
    except (OSError, IOError):
        pass  # without the XMPP server the group still exists; its room is made when the app joins


def _notify(data, g, opt, user, members, removed=()):
    """The group notice from account 900 to the group's members and those removed; a removed
    member is also put out of the room (role none) by the owner's account."""
    domain = _domain()
    body = "m1_chatroom_msg@@@ralreno-oncon@@@v1.0|||roomJID=%s|||userJID=%s|||memberJID=%s|||opt=%s" % (
        g["groupId"], user, "&&".join(members), opt)
    try:
        x = _Xmpp(domain, "900", _password(data, "900"))
        for to in [g["owner"]] + g["members"] + list(removed):
            x.send("<message type='chat' id=%s to=%s><body>%s</body></message>"
                   % (quoteattr(uuid.uuid4().hex), quoteattr("%s@%s" % (to, domain)), escape(body)))
        x.close()
        if removed:  # a moderator in the room puts them out
            x = _Xmpp(domain, g["owner"], _password(data, g["owner"]))
            room = "%s@conference.%s" % (g["groupId"], domain)
            x.send("<presence to=%s><x xmlns='http://jabber.org/protocol/muc'><history maxstanzas='0'/></x>"
                   "</presence>" % quoteattr(room + "/server"))
            x.wait("code=.110.")
            for m in removed:
                x.send("<iq type='set' id='kick' to=%s><query xmlns='http://jabber.org/protocol/muc#admin'>"
                       "<item nick=%s role='none'/></query></iq>" % (quoteattr(room), quoteattr(m)))
                x.wait("id=.kick.")
            x.send("<presence type='unavailable' to=%s/>" % quoteattr(room + "/server"))
            x.close()
    except (OSError, IOError):
        pass  # without the XMPP server the change still stands; the apps see it at their next login


def group_add(req, data):
    """A new group owned by its creator; its id follows the highest numeric id."""
    creator, subject = _bare(req.get("creator")), str(req.get("subject") or "").strip()
    if not creator:
        return {"status": "1", "desc": "the creator is required"}
    with LOCK:
        groups = _db(data)["groups"]
        gid = str(max([int(g["groupId"]) for g in groups if g["groupId"].isdigit()] + [100000]) + 1)
        size = str(req.get("size") or "0")
        groups.append({"groupId": gid, "subject": subject, "owner": creator, "members": [],
                       "size": int(size) if size.isdigit() else 0,
                       "category": req.get("category") or "", "place": req.get("place") or "",
                       "geo": req.get("geo") or "", "introduct": req.get("introduct") or "",
                       "groupImage": "", "opt": "1", "blacklist": [], "clients": []})
    _make_room(data, gid, creator, subject)
    return {"status": "0", "groupId": gid}


def group_search(req, data):
    """Groups whose name contains the words (any case) or whose id is them, one page: start is
    1-based, num the page size."""
    words = str(req.get("search") or "").strip().lower()
    if not words:
        return {"status": "1", "desc": "empty search"}
    try:
        start, num = max(int(req.get("start", 1)), 1), max(int(req.get("num", 10)), 0)
    except ValueError:
        return {"status": "1", "desc": "bad page"}
    found = [g for g in _db(data)["groups"] if words in g["subject"].lower() or words == g["groupId"]]
    page = found[start - 1:start - 1 + num]
    return {"status": "0", "list": [
        {"groupId": g["groupId"], "owner": g["owner"], "count": str(1 + len(g["members"])),
         "groupImage": g["groupImage"], "subject": g["subject"], "size": g["size"],
         "category": g["category"], "place": g["place"], "introduct": g["introduct"]} for g in page]}


def group_join(req, data):
    """0 request recorded for the owner, 1 no such group or already in it, 2 a request is
    already waiting, 3 the owner refused the joiner for good (blacklist)."""
    joiner = _bare(req.get("joiner"))
    with LOCK:
        g = _group(data, req.get("groupId"))
        if g is None or not joiner or _in(g, joiner):
            return {"status": 1}
        if joiner in g["blacklist"]:
            return {"status": 3}
        joins = _db(data)["joins"]
        if any(j["groupId"] == g["groupId"] and j["joiner"] == joiner and j["state"] == "wait" for j in joins):
            return {"status": 2}
        joins.append({"groupId": g["groupId"], "joiner": joiner,
                      "joinReason": req.get("joinReason") or "", "state": "wait"})
    return {"status": 0}


def group_audit(req, data):
    """The owner's answer to a waiting request: operateType 1 adds the joiner, 2 refuses, and
    blacklist 1 refuses every later request too."""
    joiner, auditor = _bare(req.get("joiner")), _bare(req.get("auditor"))
    with LOCK:
        g = _group(data, req.get("groupId"))
        if g is None or auditor != g["owner"]:
            return {"status": 1}
        waiting = [j for j in _db(data)["joins"]
                   if j["groupId"] == g["groupId"] and j["joiner"] == joiner and j["state"] == "wait"]
        if not waiting or req.get("operateType") not in ("1", "2"):
            return {"status": 1}
        for j in waiting:
            j["state"] = "agree" if req["operateType"] == "1" else "reject"
        added = req["operateType"] == "1" and not _in(g, joiner)
        if added:
            g["members"].append(joiner)
        if req["operateType"] == "2" and str(req.get("blacklist")) == "1" and joiner not in g["blacklist"]:
            g["blacklist"].append(joiner)
    if added:
        _notify(data, g, "agree", auditor, [joiner])
    return {"status": 0}


def chatroom_member_add(req, data):
    """Members added by the owner or a member ("2" for anyone else). A room the server does not
    know yet (made on the chat server) is recorded with the requester as its owner."""
    user = _bare(req.get("userJID"))
    with LOCK:
        g = _group(data, req.get("roomJID"))
        if g is None:
            g = {"groupId": _bare(req.get("roomJID")), "subject": "", "owner": user, "members": [],
                 "size": 0, "category": "", "place": "", "geo": "", "introduct": "",
                 "groupImage": "", "opt": "1", "blacklist": [], "clients": []}
            _db(data)["groups"].append(g)
        if not user or not _in(g, user):
            return {"status": "2"}
        added = []
        for m in req.get("memberlist", []):
            mobile = _bare(m.get("memberJID"))
            if mobile and not _in(g, mobile):
                g["members"].append(mobile)
                added.append(mobile)
    if added:
        _notify(data, g, "invite", user, added)
    return {"status": "0"}


def chatroom_leave(req, data):
    """A member leaves (userJID = memberJID) or the owner removes one; the owner never leaves
    this way."""
    user, member = _bare(req.get("userJID")), _bare(req.get("memberJID"))
    with LOCK:
        g = _group(data, req.get("roomJID"))
        if g is None or member not in g["members"] or user not in (member, g["owner"]):
            return {"status": "1"}
        g["members"].remove(member)
    _notify(data, g, "kick", user, [member], [member])
    return {"status": "0"}


def _memberlist(g):
    return [{"userJID": g["owner"], "role": "owner"}] + [{"userJID": m, "role": "member"} for m in g["members"]]


def _rooms_of(data, req):
    user = _bare(req.get("userJID"))
    return [g for g in _db(data)["groups"] if user and _in(g, user)]


def chatroom_members_query(req, data):
    g = _group(data, req.get("roomJID"))
    if g is None:
        return {"status": "1"}
    return {"status": "0", "memberlist": _memberlist(g)}


def chatroom_query(req, data):
    return {"status": "0", "roomlist": [{"roomJID": g["groupId"]} for g in _rooms_of(data, req)]}


def chatroom_all_members(req, data):
    return {"status": "0", "roomlist": [{"roomJID": g["groupId"], "memberlist": _memberlist(g)}
                                        for g in _rooms_of(data, req)]}


def report_groupinfo(req, data):
    """A member's client reports that it holds the group: 0 recorded, 1 unknown group or not a
    member (the client keeps it to report again)."""
    mobile = _bare(req.get("mobile"))
    with LOCK:
        g = _group(data, req.get("roomid"))
        if g is None or not _in(g, mobile):
            return {"status": 1}
        if mobile not in g["clients"]:
            g["clients"].append(mobile)
    return {"status": 0}


def full_interact_set(req, data):
    g = _group(data, req.get("roomjid"))
    if g is None or req.get("opt") not in ("0", "1"):
        return {"desc": "unknown group or option"}
    g["opt"] = req["opt"]
    return {"status": "0"}


def full_interact_query(req, data):
    g = _group(data, req.get("roomjid"))
    if g is None:
        return {"desc": "unknown group"}
    return {"status": "0", "opt": g["opt"]}


def isinstalled_query(req, data):
    """The group's members whose client has not reported the group."""
    g = _group(data, req.get("roomjid"))
    if g is None:
        return {"desc": "unknown group"}
    return {"status": "0", "meblist": [m for m in [g["owner"]] + g["members"] if m not in g["clients"]]}


def rooms(method, path, query, body, data):
    """The user's groups for the local XMPP server: [{room, subject, owner}]."""
    user = query.get("user", [""])[0]
    out = [{"room": g["groupId"], "subject": g["subject"], "owner": g["owner"]}
           for g in _db(data)["groups"] if user and _in(g, user)]
    return 200, "application/json", json.dumps(out, ensure_ascii=False).encode("utf-8")


ROUTES = {"/im/rooms": rooms}
API = {"m1_group_add": group_add, "m1_group_search": group_search, "m1_group_join": group_join,
       "m1_group_audit": group_audit, "m1_chatroom_member_add": chatroom_member_add,
       "m1_chatroom_leave": chatroom_leave, "m1_chatroom_members_query": chatroom_members_query,
       "m1_chatroom_query": chatroom_query, "m1_chatroom_all_members": chatroom_all_members,
       "put_report_groupinfo": report_groupinfo, "m1_full_interact_set": full_interact_set,
       "m1_full_interact_query": full_interact_query, "m1_isinstalled_query": isinstalled_query}
