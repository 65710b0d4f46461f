#!/usr/bin/env bash
# Starts the local stub servers on this machine (see stubs/server/stub_server.py) and waits for them.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p ../target
PORT=${STUB_PORT:-18080}
if ! (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null; then
  nohup python3 server/stub_server.py "$PORT" > ../target/stub-server.log 2>&1 &
  echo $! > ../target/stub-server.pid
fi
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
  sleep 0.2
done
echo "stub server did not start; see target/stub-server.log" >&2
exit 1
