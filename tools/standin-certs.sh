#!/bin/bash
# Makes the stand-in server's certificate (its SAN lists the hosts the app calls), a trust store
# holding it, and a hosts file mapping those hosts to this machine, for the test JVM (see pom.xml).
set -e
D=target/standin
HOSTS="api.taskwall.example api.score-service.example api.gamebox.example api.weixin.qq.com"
[ -f $D/trust.p12 ] && exit 0
mkdir -p $D
san=$(for h in $HOSTS localhost; do printf 'dns:%s,' $h; done)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 36500 -dname CN=standin \
  -ext "SAN=${san%,}" -keystore $D/server.p12 -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore $D/server.p12 -storepass standin -file $D/standin.cer
keytool -importcert -noprompt -alias standin -file $D/standin.cer -keystore $D/trust.p12 \
  -storetype PKCS12 -storepass standin
for h in localhost $HOSTS; do echo "${STANDIN_IP:-127.0.0.1} $h"; done > $D/hosts
