#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (server.p12) and a trust store holding it
# (truststore.p12) in the given directory. Idempotent: does nothing when both exist.
set -e
D=${1:?directory}
mkdir -p "$D"
[ -f "$D/truststore.p12" ] && [ -f "$D/server.p12" ] && exit 0
rm -f "$D/server.p12" "$D/server.cer" "$D/truststore.p12"
keytool -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=oa.company.example" \
  -ext "SAN=dns:oa.company.example,dns:ssojj.company.example,dns:ssojj.workchat.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$D/server.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore "$D/server.p12" -storepass changeit -file "$D/server.cer"
keytool -importcert -noprompt -alias server -file "$D/server.cer" -storetype PKCS12 \
  -keystore "$D/truststore.p12" -storepass changeit
