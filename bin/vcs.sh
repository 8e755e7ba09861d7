#!/bin/sh
# Runs the server (start) or its client (cli, reload, shutdown, help) from bin/, the working
# directory that every path in config is relative to. Only the launcher is on the class path.
cd "$(dirname "$0")" || exit 1
exec java $JAVA_OPTS -Djava.rmi.server.hostname=127.0.0.1 -cp ../lib/vcs-bootstrap.jar com.mimenix.vcs.bootstrap.Bootstrap "$@"
