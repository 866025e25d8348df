// The pop-ups that the console, event and device setting tags write: a link or label calls
// newpop(name) to show or hide the hidden element with id name + "div"; trimString cuts a
// description to n characters.
function newpop(name) { var d = document.getElementById(name + 'div'); if (d) d.style.visibility = d.style.visibility == 'visible' ? 'hidden' : 'visible'; }
function trimString(s, n) { return s.length > n ? s.substring(0, n) + '...' : s; }
// The console events table: Clear requests the console's frame page (ConsoleHostFrameServlet, which
// clears the device's events) again with clearEvents=true, Refresh the console with eventLimit set to
// the limit list's choice.
function clearEvents() { reloadConsole(top, 'clearEvents', 'true'); }
function resetEventLimit() { reloadConsole(self, 'eventLimit', document.getElementById('eventLimit').value); }
function reloadConsole(win, name, value) { var url = new URL(win.location.href); url.searchParams.delete('clearEvents'); url.searchParams.set(name, value); win.location.href = url.href; }
