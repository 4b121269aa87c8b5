#!/usr/bin/env bash
# Installs the x-delayed-message stand-in plugin (rabbit_exchange_type_delayed_stub.erl)
# into the local RabbitMQ and enables it: installs rabbitmq-server from Debian if it
# is missing, starts the broker if it is not running. Run as root.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
name=rabbitmq_delayed_stub
vsn=0.1.0

if ! command -v rabbitmq-server >/dev/null; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q rabbitmq-server
fi
rabbitmqctl -q status >/dev/null 2>&1 || rabbitmq-server -detached

rabbit=$(ls -d /usr/lib/rabbitmq/lib/rabbitmq_server-*/plugins | tail -n 1)
dir=/usr/lib/rabbitmq/plugins/$name-$vsn
mkdir -p "$dir/ebin"
erlc -pa "$rabbit"/rabbit_common-*/ebin -pa "$rabbit"/rabbit-*/ebin -o "$dir/ebin" \
    "$here/rabbit_exchange_type_delayed_stub.erl"
cat > "$dir/ebin/$name.app" <<APP
{application, $name, [
    {description, "x-delayed-message stand-in"},
    {vsn, "$vsn"},
    {modules, [rabbit_exchange_type_delayed_stub]},
    {registered, []},
    {applications, [kernel, stdlib, rabbit_common, rabbit]},
    {env, []}
]}.
APP

for _ in $(seq 30); do rabbitmqctl -q await_startup >/dev/null 2>&1 && break; sleep 2; done
rabbitmq-plugins enable $name
