#!/usr/bin/env bash
# Builds the plug-in and the host stand-in, lays out every bundle in target/workbench and starts the
# stand-in host application in the Eclipse workbench under Equinox. Settings go to java as -D options:
#   ./run.sh -Djhaven.enable508=true -Djhaven.admin=false
# jhaven.data (default ~/.jhaven) holds the database and the remembered paths. SKIP_BUILD=1 skips the build.
set -euo pipefail
cd "$(dirname "$0")"
[ -n "${SKIP_BUILD:-}" ] || mvn -B -q package -DskipTests
wb=$PWD/target/workbench
cp target/com.eldano.jhaven.importexport-1.0.0.jar "$wb/plugins/"
rm -rf "$wb/configuration" && mkdir -p "$wb/configuration"
bundles=
for jar in "$wb"/plugins/*.jar; do
  case $(basename "$jar") in
    org.eclipse.osgi-*) osgi=$jar; continue ;;
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start= ;;
  esac
  bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$wb/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=com.eldano.jhaven.host.application
INI
exec java -Djhaven.data="$HOME/.jhaven" "$@" -jar "$osgi" -configuration "$wb/configuration" -data "$wb/workspace" -consoleLog
