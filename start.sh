#!/usr/bin/env bash
# The start command (see README): starts the game server stand-in on this machine, runs the app from
# its launcher, LoginScreen, under Robolectric (src/test/.../StartApp.java), then stops the server.
# usage: ./start.sh -Dfacebook.user=ID:Name [-Dfacebook.friends=ID:Name,ID:Name]
cd "$(dirname "$0")"
port=18765 # the port of hashtaggedin.server in pom.xml
java stubs/server/GameServer.java $port &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.2; done
mvn -B -q test -Dtest=StartApp "$@"
