#!/bin/bash
# Runs the app under Robolectric: bash start.sh [activity class] < commands (see README).
# The app's own logs (robolectric.logging), stack traces and warnings go to target/start.log.
cd "$(dirname "$0")"
build() {
    mvn -q "$@" test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
}
build -o > /dev/null 2>&1 || build >&2 || exit 1
# No network beyond this machine: the code's outside hosts go through a proxy on 127.0.0.1, where
# nothing listens, and no host name but localhost is looked up.
exec java -XX:TieredStopAtLevel=1 -Drobolectric.logging=stderr -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
    -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=9 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=9 -Djdk.net.hosts.file=src/test/hosts \
    -cp "target/classes:target/test-classes:target/aar/monitor/classes.jar:$(cat target/cp.txt)" \
    com.ghlm.aligames.Start "$@" 2> target/start.log
