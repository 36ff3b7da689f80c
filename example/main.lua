-- A short Corona app script. It prints every player event, creates the player view and
-- plays the example live stream (DASH on a Widevine device, Smooth Streaming on the others), then
-- makes the other calls on a timer. The host sets projectDir, the project folder's absolute path.
--   mvn -q test -Dtest=PlayerExample -Dscript=example/main.lua -Dseconds=20 [-Ddevice=old|nowidevine]
player.listen(function(event) print("event: " .. event) end)
player.setErrorMessagesOverwrites('{"exo_138": "Nie można odczytać materiału (-138)"}')
print("navigation bar height: " .. player.getNavigationBarHeight())
appsFlyer.startAppsFlyer("example-dev-key")

local media = "file://" .. projectDir .. "/example/media/"
local params = '{"title": "Na żywo", "isLive": true, "isCap": true, "capIntervalSeconds": 5}'
local function play()
    player.play(media .. "ms1/live/Manifest", media .. "exo/live.mpd", "", "", "", "", params)
end
player.createView('{"architectureInfo": "arm64"}')
play()

timer.performWithDelay(2000, function() player.updateTitle("Na żywo: wiadomości") end)
timer.performWithDelay(3000, function() player.showBlackout(media .. "exo/blackout.png") end)
timer.performWithDelay(5000, function() player.hideBlackout() end)
timer.performWithDelay(6000, function() appsFlyer.sendEvent("view", "na-zywo") end)
timer.performWithDelay(8000, function() player.onSystemEvent("applicationSuspend") end)
timer.performWithDelay(9000, function() player.onSystemEvent("applicationResume"); play() end)
timer.performWithDelay(14000, function() player.stop() end)
timer.performWithDelay(15000, function() player.showMessage("Dziękujemy za oglądanie", true) end)
