-- SDK v1 path (MSPlayerView), VOD: ready with cap data, playing each second, cap events, start at
-- "seek", age image, caption/audio names from the params, ended with showRelated.
-- mvn -q test -Dtest=PlayerExample -Ddevice=old -Dscript=example/ms1_vod.lua -Dseconds=9
player.listen(function(event) print("event: " .. event) end)
player.createView('{}')
player.play("file:example/media/ms1/vod/Manifest", "", "", "", "", "",
    '{"title":"Film","isLive":false,"seek":2,"agerating":16,"isCap":true,"capIntervalSeconds":2,' ..
    '"captionsTracksSS":[{"name":"textstream_pol","displayName":"Napisy PL"}],' ..
    '"audioTracksSS":[{"name":"audio_pol","displayName":"Lektor"},{"name":"audio_eng","displayName":"Oryginal"}]}')
timer.performWithDelay(3000, function() player.updateTitle("Film (odcinek 2)") end)
