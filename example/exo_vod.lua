-- Widevine device (ExoPlayer2View): DASH VOD with a licence (wvData as DrmChallengeCustomData),
-- started at "seek", age rating, cap events, audio / caption names from the params, side-loaded
-- WebVTT captions from subtitlesUrlPrefix; suspend / resume continues where it was; ends with
-- showRelated, then the view is destroyed.
--   python3 example/media/exo/licence_server.py 8766 exo-token &
--   mvn -q test -Dtest=PlayerExample -Dscript=example/exo_vod.lua -Dseconds=14
player.listen(function(event) print("event: " .. event) end)
player.createView('{}')
local params = '{"title":"Film","isLive":false,"seek":3,"agerating":12,"isCap":true,"capIntervalSeconds":4,'
    .. '"subtitlesUrlPrefix":"http://127.0.0.1:8766/subs",'
    .. '"audioTracksDash":[{"name":"pl","displayName":"Lektor"},{"name":"en","displayName":"Angielski"}],'
    .. '"captionsTracksDash":[{"name":"pl","displayName":"Napisy PL"},{"name":"en","displayName":"Napisy EN"}]}'
local function play()
    player.play("", "file:example/media/exo/vod.mpd", "", "http://127.0.0.1:8766/widevine", "", "exo-token", params)
end
play()
timer.performWithDelay(2000, function() player.updateTitle("Film (odcinek 2)") end)
timer.performWithDelay(5000, function() player.onSystemEvent("applicationSuspend") end)
timer.performWithDelay(6000, function() player.onSystemEvent("applicationResume"); play() end)
timer.performWithDelay(12000, function() player.destroyView() end)
