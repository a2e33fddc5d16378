<%@ taglib prefix="x" uri="http://cj.com/tags/textarea" %>
<html>
<head>
<title>Textarea with counter</title>
<script type="text/javascript">
function changed(obj) { document.getElementById('changes').innerHTML = obj.name + ': ' + obj.value.length; }
</script>
</head>
<body>
<form method="post">
<p><x:textarea id="title" name="title" maxLength="10" className="big" style='font-family:"Courier New"'>  Tom & "Jerry" forever  </x:textarea></p>
<p><x:textarea id="notes-1" name="notes" maxLength="20" cols="30" rows="4" wrap="soft" onChange="changed">
	a < b
</x:textarea></p>
<p id="changes"></p>
</form>
</body>
</html>
