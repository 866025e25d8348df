/* Moving options between two multiple selects; before a submit every option of the lists is selected so the whole list is posted. */
function moveOptions(fromId, toId, suffix) {
	var from = document.getElementById(fromId), to = document.getElementById(toId);
	for (var i = from.options.length - 1; i >= 0; i--) {
		var o = from.options[i];
		if (o.selected) {
			from.remove(i);
			if (suffix) { o.value = o.value + suffix; o.text = o.text + ' -> ' + suffix.substring(1); }
			to.add(o);
		}
	}
}
function selectAll() {
	for (var i = 0; i < arguments.length; i++) {
		var s = document.getElementById(arguments[i]);
		for (var j = 0; j < s.options.length; j++) s.options[j].selected = true;
	}
	return true;
}
/* Loads JSON from the url and hands it to the callback. */
function loadJson(url, callback) {
	var x = new XMLHttpRequest();
	x.onreadystatechange = function() { if (x.readyState == 4 && x.status == 200) callback(JSON.parse(x.responseText)); };
	x.open('GET', url, true);
	x.send();
}
