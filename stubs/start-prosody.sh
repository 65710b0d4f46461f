#!/usr/bin/env bash
# Starts the local XMPP server of the IM part (Debian's prosody, stubs/prosody/prosody.cfg.lua):
# domain = the host of the setting (CHEWUTONG_SERVER, as the system property chewutong.server),
# group chats at conference.<domain> (their members from the stub server at the setting, IM_SERVER),
# client port 5222 on loopback, a self-signed certificate
# made here, and one account per user of stubs/server/data/users.json (the bound mobile, with the
# login password, as the app logs in; or with the user's imServerPassword, which the IM server
# then holds instead, so that it refuses the app's IM login). One server serves every checkout; it is reused when up.
set -euo pipefail
cd "$(dirname "$0")"
export DEBIAN_FRONTEND=noninteractive
command -v prosody >/dev/null || { apt-get update -qq; apt-get install -y -qq prosody >/dev/null; }
SERVER=${CHEWUTONG_SERVER:-http://127.0.0.1:${STUB_PORT:-18080}}
export IM_SERVER=$SERVER
export IM_DOMAIN=$(python3 -c 'import sys, urllib.parse; print(urllib.parse.urlsplit(sys.argv[1]).hostname)' "$SERVER")
export IM_RUN=${IM_RUN:-${TMPDIR:-/tmp}/chewutong-prosody}
export IM_MODULES=$PWD/prosody/modules
CFG=$PWD/prosody/prosody.cfg.lua
mkdir -p "$IM_RUN/data" "$IM_RUN/cert"
if [ ! -f "$IM_RUN/cert/$IM_DOMAIN.crt" ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$IM_DOMAIN" \
    -keyout "$IM_RUN/cert/$IM_DOMAIN.key" -out "$IM_RUN/cert/$IM_DOMAIN.crt" 2>/dev/null
fi
python3 -c '
import json, sys
for u in json.load(open(sys.argv[1]))["users"]:
    print(u["mobile"], u.get("imServerPassword", u["password"]))' server/data/users.json |
while read -r user pass; do
  prosodyctl --config "$CFG" register "$user" "$IM_DOMAIN" "$pass" >/dev/null
done
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
  nohup prosody -F --config "$CFG" > "$IM_RUN/prosody.out" 2>&1 &
fi
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
  sleep 0.2
done
echo "prosody did not start; see $IM_RUN/prosody.log and prosody.out" >&2
exit 1
