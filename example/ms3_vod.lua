-- Device without Widevine (MSPlayerV3View, PlayReady SDK v2): DASH VOD with a licence, started at
-- "seek", with an age rating; suspend keeps the audio choice, "ended" carries showRelated.
-- java example/com/jallevan/Ms3LicenceServer.java &
-- mvn -q test -Dtest=PlayerExample -Ddevice=nowidevine -Dscript=example/ms3_vod.lua -Dseconds=25
player.listen(function(event) print(event) end)
player.createView('{}')

local params = '{"isLive":false,"title":"Film","seek":5,"agerating":12,"isCap":true,"capIntervalSeconds":5,'
    .. '"audioTracksSS":[{"name":"audio_pol","displayName":"Polski"},{"name":"audio_eng","displayName":"Angielski"}]}'
local function play()
    player.play("file:example/media/ms3/live.ism", "file:example/media/ms3/vod.mpd",
        "http://127.0.0.1:8775/rightsmanager.asmx", "", "vod-token", "", params)
end
play()

timer.performWithDelay(6000, function() player.onSystemEvent("applicationSuspend") end)
timer.performWithDelay(7000, function() player.onSystemEvent("applicationResume"); play() end)
timer.performWithDelay(22000, function() player.destroyView() end)
