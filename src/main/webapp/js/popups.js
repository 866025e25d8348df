// The pop-ups that the console, event and device setting tags write: a link or label calls
// newpop(name) to show or hide the hidden element with id name + "div"; trimString cuts a
// description to n characters.
function newpop(name) { var d = document.getElementById(name + 'div'); if (d) d.style.visibility = d.style.visibility == 'visible' ? 'hidden' : 'visible'; }
function trimString(s, n) { return s.length > n ? s.substring(0, n) + '...' : s; }
// The console events table: Clear requests the console again with clearEvents=true (the console
// clears the device's events), Refresh with eventLimit set to the limit list's choice.
function clearEvents() { reloadConsole('clearEvents', 'true'); }
function resetEventLimit() { reloadConsole('eventLimit', document.getElementById('eventLimit').value); }
function reloadConsole(name, value) { var url = new URL(location.href); url.searchParams.delete('clearEvents'); url.searchParams.set(name, value); location.href = url.href; }
