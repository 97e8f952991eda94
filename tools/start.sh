#!/bin/sh
# Starts the program (README.md, "Start"): the API stand-in on 443, then RespawnApplication and MainActivity
# under Robolectric; prints the text on screen, saves screenshots to target/screens/, follows an optional steps file.
# Usage: tools/start.sh [steps-file]
steps=${1:+$(realpath "$1")}
cd "$(dirname "$0")/.." || exit 1
mvn -B -q test-compile || exit 1
exec mvn -B -q exec:exec -Dexec.executable=java -Dexec.classpathScope=test \
  -Dexec.args="-Xmx4g --add-opens=java.base/java.io=ALL-UNNAMED -Djavax.net.ssl.trustStore=target/standin.p12 -Djavax.net.ssl.trustStorePassword=standin -Djavax.net.ssl.trustStoreType=PKCS12 -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=src/test/resources/hosts -classpath %classpath host.StartKt $steps"
