#!/usr/bin/env bash
# Starts the SDK server stand-in on 127.0.0.1, then the app under Robolectric pointed at it.
# Extra arguments go to Maven, e.g. ./start.sh -Dlang=zh-TW
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8787}
java stubs/server/SdkServer.java "$PORT" stubs/server/data.json &
SERVER=$!
trap 'kill $SERVER' EXIT
for _ in $(seq 100); do
    (echo > "/dev/tcp/127.0.0.1/$PORT") 2>/dev/null && break
    sleep 0.2
done
mvn -B -q test -Dtest=StartApp -Dzalbezo.base_url="http://127.0.0.1:$PORT/" "$@"
