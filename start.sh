#!/usr/bin/env bash
# Starts the app the way Android starts it, under Robolectric, against the stand-in API server,
# and prints each screen it reaches (PNGs in target/screens).
set -euo pipefail
cd "$(dirname "$0")"
java stubs/server/ApiServer.java 8866 stubs/server/ad_config.json &
server=$!
trap 'kill $server' EXIT
mvn -q test -Dtest=StartAppTest -Dapi.url=http://127.0.0.1:8866/ || true
grep '^screen' target/surefire-reports/com.elmemex.cleaning.StartAppTest-output.txt
