#!/bin/bash
# Stand-in of the cloud server for tests and local runs: makes <targetDir>/stand-in.p12 (PKCS12,
# password changeit), a self-signed certificate for every name in stubs/cloud/hosts plus the
# wildcards below and 127.0.0.1. The key entry serves CloudServer; the same certificate is also
# stored as a trusted entry so the test JVM can use the file as its trust store.
set -e
mkdir -p "$1"
p12="$1/stand-in.p12"
[ -f "$p12" ] && exit 0
san="dns:*.example,dns:*.cloud.example,dns:*.storage.example,dns:*.cloudstore.example,ip:127.0.0.1"
for h in $(grep -v '^#' "$(dirname "$0")/hosts" | tr -s ' \t' '\n' | grep -v '^127\.' | sort -u); do
	san="$san,dns:$h"
done
keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
	-keystore "$p12.tmp" -storepass changeit -dname "CN=cloud stand-in" -ext "SAN=$san"
keytool -exportcert -alias stand-in -keystore "$p12.tmp" -storepass changeit -file "$1/stand-in.cer"
keytool -importcert -noprompt -alias stand-in-trusted -file "$1/stand-in.cer" -keystore "$p12.tmp" -storepass changeit
mv "$p12.tmp" "$p12"
