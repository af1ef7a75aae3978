#!/usr/bin/env bash
# Settings that point the app's JVM at the backend stand-in (stubs/backend) without touching the
# URLs in the code: target/backend/hosts (for -Djdk.net.hosts.file) maps every host name that
# src/main/java names, plus the Facebook Graph host the SDK calls, to 127.0.0.1 (or $BACKEND_IP); keystore.p12 holds
# a self-signed certificate whose SAN names those hosts (the server's key) and truststore.jks the
# same certificate (for -Djavax.net.ssl.trustStore). Both store passwords are "changeit". The
# certificate is made again only when the list of host names changes.
set -euo pipefail
D=target/backend
mkdir -p $D
names=$( (grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java | sed -E 's#^https?://##'; echo graph.facebook.com) | tr 'A-Z' 'a-z' | sort -u)
ip=${BACKEND_IP:-127.0.0.1}
{ echo "127.0.0.1 localhost $(hostname)"; for n in $names; do echo "$ip $n"; done; } > $D/hosts
names="$names $ip"
if [ -f $D/keystore.p12 ] && [ -f $D/truststore.jks ] && [ "$(cat $D/names 2>/dev/null)" = "$names" ]; then
  exit 0
fi
rm -f $D/keystore.p12 $D/truststore.jks $D/backend.pem
san=$(for n in ${names% *}; do printf 'dns:%s,' "$n"; done)dns:localhost,ip:$ip
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend-stand-in \
  -ext "SAN=$san" -keystore $D/keystore.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
keytool -exportcert -rfc -alias backend -keystore $D/keystore.p12 -storepass changeit -file $D/backend.pem 2>/dev/null
keytool -importcert -noprompt -alias backend -file $D/backend.pem -keystore $D/truststore.jks -storetype JKS \
  -storepass changeit 2>/dev/null
echo "$names" > $D/names
