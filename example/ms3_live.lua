-- Device without Widevine (MSPlayerV3View, PlayReady SDK v2): live Smooth Streaming with a licence.
-- java example/com/jallevan/Ms3LicenceServer.java &
-- mvn -q test -Dtest=PlayerExample -Ddevice=nowidevine -Dscript=example/ms3_live.lua -Dseconds=20
player.listen(function(event) print(event) end)
player.createView('{}')

local params = '{"isLive":true,"title":"Kanal na zywo","isCap":true,"capIntervalSeconds":4,"inActivitySeconds":8}'
local function play()
    player.play("file:example/media/ms3/live.ism", "", "http://127.0.0.1:8775/rightsmanager.asmx", "",
        "live-token", "", params)
end
play()

timer.performWithDelay(3000, function() player.updateTitle("Nowy tytul") end)
timer.performWithDelay(4000, function() player.showBlackout("file:example/media/ms3/blackout.png") end)
timer.performWithDelay(6000, function() player.hideBlackout() end)
-- the inactivity dialog opens 8 s after ready; its countdown runs until stop
timer.performWithDelay(12000, function() player.onSystemEvent("applicationSuspend") end)
timer.performWithDelay(13000, function() player.onSystemEvent("applicationResume"); play() end)
timer.performWithDelay(17000, function() player.stop() end)
timer.performWithDelay(18000, function() player.destroyView() end)
