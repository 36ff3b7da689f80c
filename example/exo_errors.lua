-- Widevine device (ExoPlayer2View), errors: an MPD that cannot be read (-138, here with an overwritten
-- message), then a licence server refusing the custom data (HTTP 403). Without the server running
-- the second error is the connection one (-198).
--   python3 example/media/exo/licence_server.py 8766 exo-token &
--   mvn -q test -Dtest=PlayerExample -Dscript=example/exo_errors.lua -Dseconds=5
player.listen(function(event) print("event: " .. event) end)
player.setErrorMessagesOverwrites('{"exo_138":"Nie mozna odczytac materialu (-138)"}')
player.createView('{}')
player.play("", "file:example/media/exo/missing.mpd", "", "http://127.0.0.1:8766/widevine", "", "bad-token",
    '{"title":"Brak","isLive":false}')
timer.performWithDelay(2000, function()
    player.play("", "file:example/media/exo/vod.mpd", "", "http://127.0.0.1:8766/widevine", "", "bad-token",
        '{"title":"Film","isLive":false}')
end)
