#!/usr/bin/env python3
"""Builds the app's resources with Debian's aapt, each id pinned to the value R.java gives it.

  python3 build/aapt.py FRAMEWORK_RES_APK [BUILD_DIR]   (run from the project's root; Maven runs it)

1. Copies src/main/res to BUILD_DIR/res (BUILD_DIR: target unless given) and adds values/public.xml and values/ids.xml made from
   src/main/java/com/welmerex/kcool/R.java (every entry but the styleables).
2. Runs aapt package against the framework apk: BUILD_DIR/kcool.ap_ and aapt's own R in BUILD_DIR/aapt-r.
3. Fails when aapt's R and R.java disagree on an entry.
4. Writes com/android/tools/test_config.properties for Robolectric into BUILD_DIR/test-classes.
"""
import os, re, shutil, subprocess, sys

ROOT = os.getcwd()
R_JAVA = "src/main/java/com/welmerex/kcool/R.java"
RES = "src/main/res"
MANIFEST = "src/main/AndroidManifest.xml"
ASSETS = "src/main/assets"


def entries(path):
	"""(type, name) -> value of every int entry of an R class, styleables left out."""
	found, kind = {}, None
	for line in open(path, encoding="utf-8"):
		m = re.search(r"class (\w+)\s*\{", line)
		if m and m.group(1) != "R":
			kind = m.group(1)
			continue
		if kind and kind != "styleable":
			for name, value in re.findall(r"(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*[;,]", line):
				found[(kind, name)] = int(value, 0)
	return found


def main():
	framework = sys.argv[1]
	target = sys.argv[2] if len(sys.argv) > 2 else "target"
	out_res, apk = os.path.join(target, "res"), os.path.join(target, "kcool.ap_")
	pinned = entries(R_JAVA)
	shutil.rmtree(out_res, ignore_errors=True)
	shutil.copytree(RES, out_res)
	values = os.path.join(out_res, "values")
	os.makedirs(values, exist_ok=True)
	with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as f:
		f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
		for (kind, name), value in sorted(pinned.items(), key=lambda e: e[1]):
			f.write("\t<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n" % (kind, name, value))
		f.write("</resources>\n")
	with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as f:
		f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
		for kind, name in sorted(pinned):
			if kind == "id":
				f.write("\t<item type=\"id\" name=\"%s\"/>\n" % name)
		f.write("</resources>\n")
	gen = os.path.join(target, "aapt-r")
	shutil.rmtree(gen, ignore_errors=True)
	os.makedirs(gen)
	cmd = ["aapt", "package", "-f", "-M", MANIFEST, "-S", out_res, "-I", framework, "-F", apk, "-m", "-J", gen]
	if os.path.isdir(ASSETS):
		cmd += ["-A", ASSETS]
	if subprocess.call(cmd) != 0:
		sys.exit("aapt failed")
	built = entries(os.path.join(gen, "com/welmerex/kcool/R.java"))
	wrong = ["%s.%s: R.java 0x%08x, aapt %s" % (k[0], k[1], v, "none" if k not in built else "0x%08x" % built[k])
		for k, v in sorted(pinned.items()) if built.get(k) != v]
	if wrong:
		sys.exit("R.java and the resources disagree:\n" + "\n".join(wrong))
	config = os.path.join(target, "test-classes", "com", "android", "tools")
	os.makedirs(config, exist_ok=True)
	with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as f:
		f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, MANIFEST))
		f.write("android_resource_apk=%s\n" % os.path.join(ROOT, apk))
		if os.path.isdir(ASSETS):
			f.write("android_merged_assets=%s\n" % os.path.join(ROOT, ASSETS))
		f.write("android_custom_package=com.welmerex.kcool\n")


if __name__ == "__main__":
	main()
