#!/usr/bin/env bash
# Starts the stand-ins that MobileTimer and its tests talk to: Firebird 3 with the demo
# database made anew from ws/schema.sql, and the stand-in for the company's web service
# NorvevoMobileWS (ws/) on 127.0.0.1:${PORT:-8080}. Run again, it leaves one service running.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8080}
DB=/var/lib/firebird/3.0/data/mobiletimer.fdb

if ! command -v isql-fb >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y firebird3.0-server
fi
set -a
. /etc/firebird/3.0/SYSDBA.password
set +a

escucha() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

if ! escucha 3050; then
    mkdir -p /run/firebird3.0 && chown firebird:firebird /run/firebird3.0
    su -s /bin/sh firebird -c "/usr/sbin/fbguard -daemon -forever"
    for i in $(seq 60); do escucha 3050 && break; sleep 0.5; done
fi

if pkill -f 'com\.ws\.NorvevoMobile'; then
    while pgrep -f 'com\.ws\.NorvevoMobile' >/dev/null; do sleep 0.2; done
fi

echo 'DROP DATABASE;' | isql-fb -q "localhost:$DB" >/dev/null 2>&1 || true
echo "CREATE DATABASE 'localhost:$DB' DEFAULT CHARACTER SET UTF8;" | isql-fb -q
isql-fb -q -bail "localhost:$DB" -i ws/schema.sql

mvn -B -q -f ws/pom.xml compile
DB=$DB PORT=$PORT nohup java -cp "ws/target/classes:ws/target/dependency/*" com.ws.NorvevoMobile > ws/target/ws.log 2>&1 &

peticion='<?xml version="1.0"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/"><soap:Body><n:testAvailability xmlns:n="http://ws.com/"/></soap:Body></soap:Envelope>'
for i in $(seq 120); do
    if curl -sf -H 'Content-Type: text/xml; charset=utf-8' -H 'SOAPAction: http://ws.com/testAvailability' \
        -d "$peticion" "http://127.0.0.1:$PORT/NorvevoMobileWS/NorvevoMobile" | grep -q online; then
        echo "NorvevoMobileWS stand-in on http://127.0.0.1:$PORT/NorvevoMobileWS/NorvevoMobile"
        exit 0
    fi
    sleep 0.5
done
cat ws/target/ws.log >&2
echo "the web service stand-in did not answer" >&2
exit 1
