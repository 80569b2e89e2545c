#!/usr/bin/env bash
# Builds the app, starts the stub server (stubs/server) on this machine and runs the tests against
# it under Robolectric. Extra arguments go to Maven, e.g. -Dtest=StartTest.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${STUB_PORT:-8765}
mkdir -p target
sms=$PWD/target/sms-codes.txt
: > "$sms"
java -Dport="$port" -Dsms.file="$sms" stubs/server/StubServer.java > target/stub-server.log 2>&1 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
until grep -q listening target/stub-server.log; do
    kill -0 $server 2>/dev/null || { cat target/stub-server.log; exit 1; }
    sleep 0.2
done
mvn -B test -Dserver.root="http://127.0.0.1:$port/" -Dsms.file="$sms" "$@"
