#!/usr/bin/env bash
# Stops the stub servers that start-servers.sh started.
cd "$(dirname "$0")/.."
[ -f target/stub-server.pid ] && kill "$(cat target/stub-server.pid)" 2>/dev/null
rm -f target/stub-server.pid
exit 0
