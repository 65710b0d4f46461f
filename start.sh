#!/usr/bin/env bash
# The start command: starts the local stub servers and the IM server (prosody), then opens the
# app's launcher (or the named screen with string extras) in Robolectric and writes a PNG of the
# screen to target/screen.png.
#   ./start.sh                                   the launcher (login screen)
#   ./start.sh <screen class> [key=value ...]    a named screen with its extras
# STUB_PORT picks the stub server's port (default 18080).
set -euo pipefail
cd "$(dirname "$0")"
PORT=${STUB_PORT:-18080}
STUB_PORT=$PORT bash stubs/start-servers.sh
CHEWUTONG_SERVER="http://127.0.0.1:$PORT" bash stubs/start-prosody.sh
SCREEN=${1:-}
[ $# -gt 0 ] && shift
EXTRAS=$(IFS=,; echo "$*")
mvn -q test -Dtest=StartScreen -Dsurefire.failIfNoSpecifiedTests=false \
  -Dchewutong.server="http://127.0.0.1:$PORT" -Dstart.screen="$SCREEN" -Dstart.extras="$EXTRAS"
