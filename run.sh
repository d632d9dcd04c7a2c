#!/usr/bin/env bash
# Builds the app, starts the stub listings server (stubs/server) on loopback and the app (midlet.MIDlet) in
# MicroEmulator 2.0.4, pointed at the server through the system properties listings.socketUrl / listings.httpUrl
# (read by network.ServerAddresses). The server stops when the emulator window closes.
# Usage: ./run.sh [--server-only] [--no-build] [MicroEmulator options, e.g. --rms memory]
# Ports: SOCKET_PORT / HTTP_PORT (default 0 = free ports, printed at start).
# GPS position for the location stand-in: GPS_LAT / GPS_LON in degrees (default none = no fix).
set -euo pipefail
cd "$(dirname "$0")"

server_only=0 build=1
while [ $# -gt 0 ]; do
	case "$1" in
		--server-only) server_only=1; shift ;;
		--no-build) build=0; shift ;;
		*) break ;;
	esac
done

if [ $build = 1 ]; then
	mvn -q -B -DskipTests test-compile dependency:build-classpath \
		-Dmdep.includeScope=test -Dmdep.outputFile=target/run-classpath.txt
fi

server_cmd=(java -Djava.awt.headless=true -cp target/test-classes:target/classes stubserver.ListingsServer
	--socket-port "${SOCKET_PORT:-0}" --http-port "${HTTP_PORT:-0}" --data stubs/server/data)
if [ $server_only = 1 ]; then
	exec "${server_cmd[@]}"
fi

log=target/stub-server.log
"${server_cmd[@]}" > "$log" 2>&1 &
server=$!
trap 'kill $server ${emulator:-} 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM
for _ in $(seq 100); do
	grep -q '^READY' "$log" && break
	kill -0 $server 2>/dev/null || { cat "$log"; exit 1; }
	sleep 0.2
done
ready=$(grep '^READY' "$log") || { cat "$log"; exit 1; }
socket_port=$(sed 's/.*socket=\([0-9]*\).*/\1/' <<<"$ready")
http_port=$(sed 's/.*http=\([0-9]*\).*/\1/' <<<"$ready")
echo "stub server: socket port $socket_port, http port $http_port (log: $log)"

gps=()
if [ -n "${GPS_LAT:-}" ] && [ -n "${GPS_LON:-}" ]; then
	gps=(-Dlistings.gps.lat="$GPS_LAT" -Dlistings.gps.lon="$GPS_LON")
fi

display=()
if [ -z "${DISPLAY:-}" ] && command -v xvfb-run >/dev/null; then
	echo "no DISPLAY: running the emulator under xvfb-run"
	display=(xvfb-run -a -s "-screen 0 1024x768x24")
fi
"${display[@]}" java \
	-Dlistings.socketUrl="socket://127.0.0.1:$socket_port" \
	-Dlistings.httpUrl="http://127.0.0.1:$http_port/edsaCwsServlet/midlet.do" \
	-Dmicroedition.pim.version=1.0 "${gps[@]}" \
	-Dsun.reflect.inflationThreshold=2147483647 \
	-cp "target/classes:$(cat target/run-classpath.txt)" org.microemu.app.Main \
	"$@" --appclasspath target/classes --propertiesjad target/classes/Listings.jad midlet.MIDlet &
emulator=$!
wait $emulator
