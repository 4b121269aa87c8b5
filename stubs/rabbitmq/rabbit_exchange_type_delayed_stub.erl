%% Stand-in for RabbitMQ's delayed-message-exchange plugin, which Debian's
%% rabbitmq-server lacks and no registry serves. It registers the exchange
%% type x-delayed-message and routes as a direct exchange (the x-delayed-type
%% that the service sets), delivering at once: the x-delay header is NOT kept.
-module(rabbit_exchange_type_delayed_stub).
-behaviour(rabbit_exchange_type).

-export([description/0, serialise_events/0, route/2, validate/1,
         validate_binding/2, create/2, delete/3, policy_changed/2,
         add_binding/3, remove_bindings/3, assert_args_equivalence/2,
         info/1, info/2]).

-rabbit_boot_step({?MODULE,
                   [{description, "exchange type x-delayed-message (stand-in)"},
                    {mfa, {rabbit_registry, register,
                           [exchange, <<"x-delayed-message">>, ?MODULE]}},
                    {requires, rabbit_registry},
                    {enables, kernel_ready}]}).

-define(DIRECT, rabbit_exchange_type_direct).

description() ->
    [{description, <<"x-delayed-message stand-in: routes as direct, no delay">>}].

serialise_events() -> ?DIRECT:serialise_events().
route(X, Delivery) -> ?DIRECT:route(X, Delivery).
validate(X) -> ?DIRECT:validate(X).
validate_binding(X, B) -> ?DIRECT:validate_binding(X, B).
create(Tx, X) -> ?DIRECT:create(Tx, X).
delete(Tx, X, Bs) -> ?DIRECT:delete(Tx, X, Bs).
policy_changed(X1, X2) -> ?DIRECT:policy_changed(X1, X2).
add_binding(Tx, X, B) -> ?DIRECT:add_binding(Tx, X, B).
remove_bindings(Tx, X, Bs) -> ?DIRECT:remove_bindings(Tx, X, Bs).
assert_args_equivalence(X, Args) -> ?DIRECT:assert_args_equivalence(X, Args).
info(X) -> ?DIRECT:info(X).
info(X, Items) -> ?DIRECT:info(X, Items).
